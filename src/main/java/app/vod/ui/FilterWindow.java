/*
 * Builds and drives a bottom popup with four horizontal filter rows: kind, area, language and
 * year. Each row is a RecyclerView with its own adapter and click listener, and building the popup
 * also starts a background load of the filter data. D-pad up or down on a row calls
 * updateRowFocus, which locks the row being left and posts a FilterFocusRunnable to refocus the
 * selected item of the next row. Clicking an item stores its name in filterLabels, recomputes
 * kidValue from the kind row's selection, rebuilds filterKind's name, messages the handler and
 * closes the popup. release dismisses the popup and stops the loading task held in VodDataManager.
 */
package app.vod.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.rendara.utils.Utils;
import com.models.vod.datas.VODKind;

import java.util.Arrays;
import java.util.concurrent.Future;

import app.vod.search.YearAdapter;
import app.vod.search.FilterKindAdapter;
import gallavio.VodDataManager;
import listener.ItemClickListener;
import app.speech2.ActionDispatcher;
import utils.ViewUtils;

/**
 * 影片筛选弹出窗口
 */
public final class FilterWindow
{
	/**
	 * PopupWindow对象。
	 */
	public PopupWindow popupWindow;
	/**
	 * 全部的标记。
	 */
	public String allLabel;
	/**
	 * 过滤影片列表索引标签。
	 * 0 - 影片种类，1 - 区域，2 - 语言，3 - 年代
	 */
	public String[] filterLabels = new String[4];
	/**
	 * 影片类别Id值。
	 */
	public String kidValue;
	/**
	 * 影片种类分类菜单根布局。
	 */
	public LinearLayout categoryRoot;
	/**
	 * 影片种类分类菜单布局。
	 */
	public RecyclerView categoryRv;
	/**
	 * 影片种类分类菜单布局适配器。
	 */
	public FilterKindAdapter categoryAdapter;
	/**
	 * 影片区域分类菜单根布局。
	 */
	public LinearLayout areaRoot;
	/**
	 * 影片区域分类菜单布局。
	 */
	public RecyclerView areaRv;
	/**
	 * 影片区域分类菜单布局适配器。
	 */
	public FilterKindAdapter areaAdapter;
	/**
	 * 影片语言分类菜单根布局。
	 */
	public LinearLayout langRoot;
	/**
	 * 影片语言分类菜单布局。
	 */
	public RecyclerView langRv;
	/**
	 * 影片语言分类菜单布局适配器。
	 */
	public FilterKindAdapter langAdapter;
	/**
	 * 影片年代分类菜单根布局。
	 */
	public LinearLayout yearRoot;
	/**
	 * 影片年代分类菜单布局。
	 */
	public RecyclerView yearRv;
	/**
	 * 影片年代分类菜单布局适配器。
	 */
	public YearAdapter yearAdapter;
	/**
	 * 过滤条件对应的影片种类。
	 */
	public VODKind filterKind;
	/**
	 * RecyclerView分割线。
	 */
	public VodKindDecoration kindDecoration;
	/**
	 * Handler对象。
	 */
	public Handler handler;

	/**
	 * 构造函数
	 *
	 * @param fragment Fragment对象
	 * @param handler  Handler对象。
	 */
	public FilterWindow(final Fragment fragment, Handler handler)
	{
		// Every label starts as the "all" text, so refreshLabel shows all four rows as unfiltered
		// until an item is chosen in them.
		allLabel = fragment.getString(R.string.all);
		Arrays.fill(filterLabels, allLabel);
		// filterKind is a kind built here, with pid and kid both -4. Its name starts as the filter
		// string and is later replaced by the joined labels.
		filterKind = new VODKind();
		filterKind.setPid(-4);
		filterKind.setKid(-4);
		filterKind.setName(fragment.getString(R.string.filter));

		Context context = fragment.getContext();
		// One decoration instance is shared by all four lists.
		kindDecoration = new VodKindDecoration(context);
		this.handler = handler;
		// 初始化窗域
		FragmentActivity activity = fragment.getActivity();
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated with a null parent because the view becomes the PopupWindow's content, not part
		// of the fragment's layout.
		View popupView = inflater.inflate(R.layout.vod_filter_window, null);
		TextView categoryHead = popupView.findViewById(R.id.vod_filter_category_head_v);
		TextView areaHead = popupView.findViewById(R.id.vod_filter_area_head_v);
		TextView langHead = popupView.findViewById(R.id.vod_filter_lang_head_v);
		TextView yearHead = popupView.findViewById(R.id.vod_filter_year_head_v);
		categoryHead.setText(fragment.getString(R.string.kind_head));
		areaHead.setText(fragment.getString(R.string.area_head));
		langHead.setText(fragment.getString(R.string.lang_head));
		yearHead.setText(fragment.getString(R.string.year_head));

		Resources resources = fragment.getResources();
		// The same item width in pixels is handed to all four adapters.
		int length = (int) resources.getDimension(R.dimen.vod_filter_category_item_width);
		// 影片种类分类菜单
		categoryRoot = popupView.findViewById(R.id.vod_filter_category_root_v);
		categoryRv = popupView.findViewById(R.id.vod_filter_category_rv);
        categoryRv.addItemDecoration(kindDecoration);
		categoryRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), RecyclerView.HORIZONTAL, false));
		categoryRv.setAdapter(categoryAdapter = new FilterKindAdapter(length));
		// 影片区域分类菜单
		areaRoot = popupView.findViewById(R.id.vod_filter_area_root_v);
		areaRv = popupView.findViewById(R.id.vod_filter_area_rv);
        areaRv.addItemDecoration(kindDecoration);
		areaRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), RecyclerView.HORIZONTAL, false));
		areaRv.setAdapter(areaAdapter = new FilterKindAdapter(length));
		// 影片语言分类菜单
		langRoot = popupView.findViewById(R.id.vod_filter_lang_root_v);
		langRv = popupView.findViewById(R.id.vod_filter_lang_rv);
        langRv.addItemDecoration(kindDecoration);
		langRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), RecyclerView.HORIZONTAL, false));
		langRv.setAdapter(langAdapter = new FilterKindAdapter(length));
		// 影片年代分类菜单
		yearRoot = popupView.findViewById(R.id.vod_filter_year_root_v);
		yearRv = popupView.findViewById(R.id.vod_filter_year_rv);
        yearRv.addItemDecoration(kindDecoration);
		yearRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), RecyclerView.HORIZONTAL, false));
		yearRv.setAdapter(yearAdapter = new YearAdapter(length));
		// 影片过滤弹出窗口
		int height = (int) resources.getDimension(R.dimen.vod_filter_category_window_height);
		// Full width with a fixed height from resources. Focusable so the popup receives D-pad
		// keys. PopupWindow relies on a background drawable for outside-touch and back-key
		// dismissal on older Android versions.
		popupWindow = new PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT, height);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// 设置Item点击监听器
		categoryAdapter.addRvItemListener(new CategoryItemListener(this));
		areaAdapter.addRvItemListener(new AreaItemListener(this));
		langAdapter.addRvItemListener(new LanguageItemListener(this));
		yearAdapter.addRvItemListener(new YearItemListener(this));

		// 停止上次的加载任务，并启动新的加载任务
		VodDataManager vodDataManager = VodDataManager.getInstance();
		context = fragment.getContext();
		// Only one filter load runs at a time. Any previous task is released and its Future
		// cancelled with interruption before the new one is submitted.
		VodDataManager.LoadFilterTask loadTask = vodDataManager.filterTask;
		if (null != loadTask)
		{
			loadTask.release();
			vodDataManager.filterTask = null;
		}
		Future future = vodDataManager.filterFuture;
		if (null != future)
		{
			future.cancel(true);
			vodDataManager.filterFuture = null;
		}
		// Both the task and its Future are stored in the VodDataManager singleton so release can
		// stop them later. The task gets the same handler that refreshLabel messages.
		vodDataManager.filterFuture = ActionDispatcher.getInstance().submit(vodDataManager.filterTask = new VodDataManager.LoadFilterTask(vodDataManager, context, this.handler));
	}

	/**
	 * 更新过滤条件对应的影片种类显示标签值。
	 */
	public void refreshLabel()
	{
		// Joins the four labels with "|". For example, kind Action and year 2010 give
		// "Action|All|All|2010" when the all label reads All. Message code 5 is then sent on the
		// handler so its owner can pick up the new name.
		String label = String.format("%s|%s|%s|%s", filterLabels[0], filterLabels[1], filterLabels[2], filterLabels[3]);
		filterKind.setName(label);
		Utils.sendMsg(handler, 5);
	}

	/**
	 * 关闭影片筛选弹出菜单
	 */
	public void dismiss()
	{
		popupWindow.dismiss();
	}

	/**
	 * 释放筛选窗口：关闭窗口，停止筛选数据加载任务。
	 */
	public void release()
	{
		// The null and isShowing checks make release harmless after an earlier dismiss or a second
		// call.
		if (null != popupWindow && popupWindow.isShowing())
			popupWindow.dismiss();
		VodDataManager vodDataManager = VodDataManager.getInstance();
		// Clears the same singleton handles the constructor set, so a later FilterWindow finds
		// none to stop.
		if (null != vodDataManager.filterTask)
		{
			vodDataManager.filterTask.release();
			vodDataManager.filterTask = null;
		}
		if (null != vodDataManager.filterFuture)
		{
			vodDataManager.filterFuture.cancel(true);
			vodDataManager.filterFuture = null;
		}
	}

	/**
	 * 选择对应的Item值，并关闭窗域。
	 *
	 * @param window    FilterWindow对象。
	 * @param adapter   当前RecyclerView对象适配器，应为FilterKindAdapter类型或子类。
	 *                  此适配器的选择信息为KindHolder类型，需要将新的KindHolder保存到适配器中。
	 * @param index     对应的索引，0：种类，1：区域，2：语言，3：年代
	 * @param selectPos 当前选择的Item索引
	 */
	public static void selectItem(FilterWindow window, FilterKindAdapter adapter, int index, int selectPos)
	{
		// Order matters: the old holder is unmarked before selectedPos changes, then the holder at
		// the new position is looked up. That holder is null when the item is not laid out, and
		// then nothing is marked.
		FilterKindAdapter.KindHolder holder = adapter.selectedHolder;
		if (null != holder)
			holder.setSelected(adapter, false);
		adapter.selectedPos = selectPos;
		if ((adapter.selectedPos) >= 0)
			adapter.selectedHolder = (FilterKindAdapter.KindHolder) adapter.recyclerView.findViewHolderForAdapterPosition(adapter.selectedPos);
		holder = adapter.selectedHolder;
		if (null != holder)
			holder.setSelected(adapter, true);
		// 获取当前Item对应的VODKind
		VODKind kind = adapter.kindAt(selectPos);
		window.filterLabels[index] = kind.getName();
		// 获取种类分类Id
		VODKind categoryKind = window.categoryAdapter.kindAt(window.categoryAdapter.selectedPos);
		if ((null != categoryKind) && (window.categoryAdapter.selectedPos != 0))
			window.kidValue = String.valueOf(categoryKind.getKid());
		else
			window.kidValue = "0";
		// 更新显示影片过过滤列表标签
		window.refreshLabel();
		// 退出菜单列表
		window.dismiss();
	}

	/**
	 * 更新聚焦行样式
	 *
	 * @param curFocusLayout  当前聚焦所在的行布局对象。
	 * @param curRv           当前聚焦所在的行布局内部RecyclerView对象。
	 * @param nextFocusLayout 即将聚焦的行布局对象。
	 * @param nextRv          即将聚焦的行布局内部RecyclerView对象。
	 * @param kindAdapter     选中的FilterKindAdapter适配器。
	 * @param yearAdapter     选中的YearAdapter适配器。
	 */
	public void updateRowFocus(LinearLayout curFocusLayout, RecyclerView curRv, LinearLayout nextFocusLayout, RecyclerView nextRv, FilterKindAdapter kindAdapter, YearAdapter yearAdapter)
	{
		// 更新聚焦行为
		if ((null != curFocusLayout) && (null != curRv))
		{
			// The row being left loses focusability and blocks its descendants, so D-pad focus
			// search cannot land back inside it.
			ViewUtils.setFocusable(curFocusLayout, false, false);
			ViewUtils.setFocusable(curRv, false, false);
			curFocusLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		if ((null != nextFocusLayout) && (null != nextRv))
		{
			// Only the next row layout is made focusable here. Its selected item gets focus later
			// in FilterFocusRunnable, posted so it runs after the current key event.
			ViewUtils.setFocusable(nextFocusLayout, true, false);
			// 延时执行Item获取焦点操作
			nextFocusLayout.post(new FilterFocusRunnable(nextFocusLayout, kindAdapter, yearAdapter));
		}
	}

	/**
	 * 种类Item点击监听器。
	 */
	public static final class CategoryItemListener implements ItemClickListener
	{
		/**
		 * FilterWindow对象。
		 */
		public FilterWindow window;

		/**
		 * 构造函数
		 *
		 * @param filterWindow FilterWindow对象。
		 */
		public CategoryItemListener(FilterWindow filterWindow)
		{
			this.window = filterWindow;
		}

		@Override
		public void onKey(int position, int keyCode)
		{
			if (window == null)
			{
				return;
			}
			// 处理方向键下切换聚焦区域操作
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				// Down from the kind row moves to the area row; the first row has no up move.
				window.updateRowFocus(window.categoryRoot, window.categoryRv, window.areaRoot, window.areaRv, window.areaAdapter, null);
			}
		}

		@Override
		public void onItemClick(View view, int position)
		{
			if (window == null)
			{
				return;
			}
			// After choosing, the row is locked with no next row. The popup is already dismissed,
			// and MainMenuWindow refocuses the kind row each time it shows the popup again.
			FilterWindow.selectItem(window, window.categoryAdapter, 0, position);
			window.updateRowFocus(window.categoryRoot, window.categoryRv, null, null, null, null);
		}

		@Override
		public void onItemSelected(int position) {}
	}

	/**
	 * 区域Item点击监听器。
	 */
	public static final class AreaItemListener implements ItemClickListener
	{
		/**
		 * FilterWindow对象。
		 */
		public FilterWindow window;

		public AreaItemListener(FilterWindow filterWindow)
		{
			this.window = filterWindow;
		}

		@Override
		public void onKey(int position, int keyCode)
		{
			if (window == null)
			{
				return;
			}
			// 处理方向键上、下切换聚焦区域操作
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				// Up goes to the kind row and down to the language row, each time passing that
				// row's adapter so its selected item is refocused.
				window.updateRowFocus(window.areaRoot, window.areaRv, window.categoryRoot, window.categoryRv, window.categoryAdapter, null);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				window.updateRowFocus(window.areaRoot, window.areaRv, window.langRoot, window.langRv, window.langAdapter, null);
			}
		}

		@Override
		public void onItemClick(View view, int position)
		{
			if (window == null)
			{
				return;
			}
			// Index 1 is the area slot in filterLabels.
			FilterWindow.selectItem(window, window.areaAdapter, 1, position);
			window.updateRowFocus(window.areaRoot, window.areaRv, null, null, null, null);
		}

		@Override
		public void onItemSelected(int position) {}
	}

	/**
	 * 语言Item点击监听器。
	 */
	public static final class LanguageItemListener implements ItemClickListener
	{
		/**
		 * FilterWindow对象。
		 */
		public FilterWindow window;

		public LanguageItemListener(FilterWindow filterWindow)
		{
			this.window = filterWindow;
		}

		@Override
		public void onKey(int position, int keyCode)
		{
			if (window == null)
			{
				return;
			}
			// 处理方向键上、下切换聚焦区域操作
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				window.updateRowFocus(window.langRoot, window.langRv, window.areaRoot, window.areaRv, window.areaAdapter, null);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				// Entering the year row passes only the year adapter, because FilterFocusRunnable
				// checks the kind adapter first.
				window.updateRowFocus(window.langRoot, window.langRv, window.yearRoot, window.yearRv, null, window.yearAdapter);
			}
		}

		@Override
		public void onItemClick(View view, int position)
		{
			if (window == null)
			{
				return;
			}
			FilterWindow.selectItem(window, window.langAdapter, 2, position);
			window.updateRowFocus(window.langRoot, window.langRv, null, null, null, null);
		}

		@Override
		public void onItemSelected(int position) {}
	}

	/**
	 * 年代Item点击监听器。
	 */
	public static final class YearItemListener implements ItemClickListener
	{
		/**
		 * FilterWindow对象。
		 */
		public FilterWindow window;

		public YearItemListener(FilterWindow filterWindow)
		{
			this.window = filterWindow;
		}

		@Override
		public void onKey(int position, int keyCode)
		{
			if (window == null)
			{
				return;
			}
			// 处理方向键上切换聚焦区域操作
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				// Only up is handled; the year row is the last row.
				window.updateRowFocus(window.yearRoot, window.yearRv, window.langRoot, window.langRv, window.langAdapter, null);
			}
		}

		@Override
		public void onItemClick(View view, int position)
		{
			if (window == null)
			{
				return;
			}
			// 处理更新年代参数
			YearAdapter adapter = window.yearAdapter;
			YearAdapter.YearHolder holder = adapter.selectedHolder;
			if (null != holder)
				holder.setSelected(adapter, false);
			adapter.selectedPos = position;
			if ((adapter.selectedPos) >= 0)
				adapter.selectedHolder = (YearAdapter.YearHolder) adapter.recyclerView.findViewHolderForAdapterPosition(adapter.selectedPos);
			holder = adapter.selectedHolder;
			if (null != holder)
				holder.setSelected(adapter, true);

			// The year label is read from the holder's text view. When the chosen item has no
			// attached view, no label, kidValue or handler update happens, but the popup still
			// closes.
			holder = window.yearAdapter.selectedHolder;
			if (null != holder)
			{
				// 更新影片过滤列表标签
				window.filterLabels[3] = holder.label.getText().toString();
				// 获取种类分类Id
				VODKind kind = window.categoryAdapter.kindAt(window.categoryAdapter.selectedPos);
				if ((null != kind) && (window.categoryAdapter.selectedPos != 0))
					window.kidValue = String.valueOf(kind.getKid());
				else
					window.kidValue = "0";
				// 更新显示影片过过滤列表标签
				window.refreshLabel();
			}
			// 退出菜单列表
			window.dismiss();
			//　恢复聚焦
			window.updateRowFocus(window.yearRoot, window.yearRv, null, null, null, null);
		}

		@Override
		public void onItemSelected(int position) {}
	}
}
