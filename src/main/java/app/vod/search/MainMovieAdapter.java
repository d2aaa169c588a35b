/*
 * Shows a grid of VODMovie entries with a poster, a title and optional quality, subtitle and audio
 * tags. One DrawableFocusBorder, added to the RecyclerView's parent, is moved onto whichever
 * poster gains focus. Callers fill movies and itemCount directly; binding reads movies by
 * position, and the row count comes from itemCount. Focus reaches a row either from the framework
 * through MovieFocusListener or through setSelection. Both paths record focusedHolder and call
 * applyFocus. Clicks, focus gains and non-release key events are passed with their adapter
 * position to the registered ItemClickListeners.
 */
package app.vod.search;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.bumptech.glide.Glide;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.models.vod.views.focus.AbsFocusBorder;
import com.models.vod.views.focus.DrawableFocusBorder;

import java.util.ArrayList;
import java.util.Objects;

import listener.ItemClickListener;
import utils.ViewUtils;

@SuppressWarnings("Unchecked")
public final class MainMovieAdapter extends RecyclerView.Adapter<MainMovieAdapter.MovieViewHolder> {
	
	public MovieClickListener clickListener;
	public MovieKeyListener keyListener;
	public MovieFocusListener focusListener;
	
	/**
	 * listenerCount is kept equal to listeners.size() by the add and remove methods and bounds
	 * every dispatch loop.
	 */
	public ArrayList listeners;	
	public int listenerCount;

    public RecyclerView recyclerView;
	/**
	 * Captured once at construction; it holds the focus border, and MovieSelectRunnable reads its
	 * descendant focusability.
	 */
	public ViewGroup parent;

	public LayoutInflater inflater;
	public ArrayList movies;
	/**
	 * Kept separate from movies; it must not exceed movies.size(), or onBindViewHolder throws
	 * IndexOutOfBoundsException.
	 */
	public int itemCount;

	/**
	 * Stays -1 until setSelection finds a holder for the requested position.
	 */
	public int selectedPosition;
	/**
	 * Last holder given focus by setSelection or MovieFocusListener; it can be null when the row
	 * had no laid-out view.
	 */
	public MovieViewHolder focusedHolder;
	public DrawableFocusBorder focusBorder;
	/**
	 * Read once from the GridLayoutManager at construction, so later changes to the span count are
	 * not reflected here.
	 */
	public int spanCount;
	/** Told when the grid gains or loses the focus border; none is set by default. */
	public FocusChangeListener focusChangeListener;

	public interface FocusChangeListener {
		void onFocusChanged(MainMovieAdapter adapter, boolean hasFocus);
	}
	
	public MainMovieAdapter(final RecyclerView recyclerView){
		
		this.recyclerView = recyclerView;
        // The RecyclerView must already be in a view hierarchy; otherwise parent is null and the
        // requireNonNull check below throws NullPointerException with its message.
        this.parent = (ViewGroup)recyclerView.getParent();

        // Throws ClassCastException unless the layout manager is a GridLayoutManager.
        spanCount = ((GridLayoutManager)this.recyclerView.getLayoutManager()).getSpanCount();

        inflater = LayoutInflater.from(recyclerView.getContext());
		
		if(clickListener!=null){
			clickListener.adapter = null;
			clickListener = null;
		}
		if(keyListener!=null){
			keyListener.adapter = null;
			keyListener = null;
		}
		if(focusListener!=null){
			focusListener.adapter = null;
			focusListener = null;
		}
		
		clickListener = new MovieClickListener(this);
		keyListener = new MovieKeyListener(this);
		focusListener = new MovieFocusListener(this);
		
		listeners = new ArrayList();
		
		/*
		 * create global focusBorder.
		 */
		RectF insets = new RectF();
		Objects.requireNonNull(parent, "The FocusBorder parent cannot be null");
		Drawable focusdrawable = parent.getContext().getDrawable(R.drawable.focus_2);
		// The border is created with an empty RectF for insets and the focus_2 drawable.
		DrawableFocusBorder border = new DrawableFocusBorder(parent.getContext(), insets, focusdrawable);
		
		// Added to the parent rather than the RecyclerView, so it is not an adapter row and is
		// never recycled with the items.
		parent.addView(border, new ViewGroup.LayoutParams(1, 1));
		
		this.focusBorder = border;
        selectedPosition = -1;
	}
	
	/**
	 * Only shows or hides the border; its position and focusedHolder are left unchanged.
	 */
	public void setFocusBorderVisible(boolean visible){
		MLog.d("MainMovieAdapter", "setFocusBorderVisibility " + visible);
		focusBorder.setVisible(visible);
	}

    /**
     * Null and already-present listeners are ignored, so each listener is called at most once per
     * event.
     */
    public void addRvItemListener(ItemClickListener l){
        if(l != null && listeners != null && listeners.indexOf(l)<0){
            listeners.add(l);
            listenerCount++;
        }
    }

    public void delRvItemListener(ItemClickListener l){
        if(l != null && listeners != null && listeners.indexOf(l)>=0){
            listeners.remove(l);
            listenerCount--;
        }
    }

    /**
     * Positions outside [0, itemCount) are ignored. Example: with 20 items and position 15 off
     * screen, there is no holder yet, so the list scrolls and retries after the next layout pass.
     * If the holder is still missing then, nothing changes and selectedPosition keeps its old
     * value.
     */
    public void setSelection(final int position){
        if(position<0 || position>= itemCount)
            return;

		focusedHolder = (MovieViewHolder)recyclerView.findViewHolderForAdapterPosition(position);

		if(focusedHolder == null){
			recyclerView.scrollToPosition(position);
			// The lookup is repeated inside the post because the row scrolled into view only gets
			// a holder once layout has run.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {

				    focusedHolder = (MovieViewHolder)recyclerView.findViewHolderForAdapterPosition(position);

                    if(focusedHolder != null){
                        selectedPosition = position;

                        ViewUtils.setFocusable(focusedHolder.itemView, true, true);
                        focusedHolder.applyFocus(MainMovieAdapter.this, true);
                    }
				}
			});
		}else{
            selectedPosition = position;

            ViewUtils.setFocusable(focusedHolder.itemView, true, true);
            focusedHolder.applyFocus(MainMovieAdapter.this, true);
        }
    }

	@Override
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		// Uses the inflater built from the RecyclerView's context at construction, not the context
		// of the parent argument.
		View rootView = inflater.inflate(R.layout.vod_main_movie_item, parent, false);
		
		return new MovieViewHolder(rootView);
	}

	@Override
	public void onBindViewHolder(MovieViewHolder holder, int position) {
		
		// movies must hold VODMovie objects at every index below itemCount.
		VODMovie movie = (VODMovie)movies.get(position);
		
		// The linkvod drawable is both the placeholder and the error image, so a missing or failed
		// poster shows the same fallback.
		Glide.with(holder.itemView.getContext())
		.load(movie.getImg())
		.placeholder(R.drawable.linkvod)
		.error(R.drawable.linkvod)
		.into(holder.posterView);
		
		holder.titleView.setText(movie.getTitle());
		
		String subVer = movie.getSubVer();
		
		View itemView = holder.itemView;
		TextView labelSub = itemView.findViewById(R.id.main_movie_label1_v);
		TextView labelAud = itemView.findViewById(R.id.main_movie_label3_v);
		TextView labelVer_4k = itemView.findViewById(R.id.main_movie_label4_v);
		
		View tagsLine = itemView.findViewById(R.id.main_movie_tags_line_v);
		
		// The tag step runs only when the item layout contains all four views; otherwise tags are
		// neither shown nor hidden.
		if(labelSub != null && labelAud != null && labelVer_4k != null && tagsLine != null){

            // Every tag is hidden first, so a recycled row never keeps the tags of the movie it
            // showed before.
            labelSub.setVisibility(View.GONE);
            labelAud.setVisibility(View.GONE);
            labelVer_4k.setVisibility(View.GONE);
            tagsLine.setVisibility(View.GONE);

            // A null or empty subVer leaves all tags hidden and leaves the quality label's top
            // margin as the previous bind set it.
            if(!TextUtils.isEmpty(subVer)){

                boolean hasSub = false;
                // subVer is split on "/". Example: "1080p/字幕" shows "1080P" on the quality label
                // and the subtitle label, sets hasSub, shows tagsLine and gives the quality label
                // the marginT top margin. Tokens matching no case are ignored, and a later quality
                // token overwrites an earlier one.
                String [] subs = subVer.split("/");
                for(String sub : subs){
                    if(TextUtils.isEmpty(sub))
                        continue;

                    if(sub.equalsIgnoreCase("4k") || sub.equalsIgnoreCase("1080p")){
                        labelVer_4k.setText(sub.toUpperCase());
                        labelVer_4k.setVisibility(View.VISIBLE);
                    }
                    else if(sub.equalsIgnoreCase("蓝光")){
                        labelVer_4k.setText(R.string.blu_ray);
                        labelVer_4k.setVisibility(View.VISIBLE);
                    }
                    else if(sub.equals("字幕")){
                        labelSub.setText(R.string.sub);
                        labelSub.setVisibility(View.VISIBLE);
                        hasSub = true;
                    }
                    else if(sub.contains("音轨")){
                        labelAud.setText(R.string.audio);
                        labelAud.setVisibility(View.VISIBLE);
                        hasSub = true;
                    }
                }

                // Only the subtitle and audio labels decide tagsLine; a quality label alone leaves
                // it hidden.
                boolean hasTags = labelSub.getVisibility() == View.VISIBLE || labelAud.getVisibility() == View.VISIBLE;
                tagsLine.setVisibility(hasTags ? View.VISIBLE : View.GONE);


                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) labelVer_4k.getLayoutParams();

                // The margin is the marginT dimension when a subtitle or audio tag was found, and
                // 0 otherwise.
                int margin = hasSub ? itemView.getResources().
                        getDimensionPixelSize(R.dimen.movies_page_ex_mitem_label4_v_marginT) : 0;
                // The layout params are written back only when the margin changes, so an unchanged
                // row triggers no extra layout request.
                if(lp.topMargin != margin){
                    lp.topMargin = margin;
                    labelVer_4k.setLayoutParams(lp);
                }
            }
		}

		// Passing a null adapter is allowed because applyFocus reads the adapter only when focus
		// is true; this clears the title's selected state on a recycled row.
		holder.applyFocus(null, false);

		View rootView = holder.itemView;
		if(rootView!=null){
			rootView.setOnClickListener(clickListener);
			rootView.setOnFocusChangeListener(focusListener);
			rootView.setOnKeyListener(keyListener);
		}
	}

	public final static class MovieViewHolder extends RecyclerView.ViewHolder{

		public ImageView posterView;
		public TextView titleView;
		
		public MovieViewHolder(View itemView){
			super(itemView);
			
			posterView = itemView.findViewById(R.id.main_movie_img_v);
			titleView = itemView.findViewById(R.id.main_movie_text_v);
		}

		/**
		 * With focus true, resets the shared Options singleton's scale to 1, moves the adapter's
		 * border onto the poster and selects the title; adapter must be non-null in that case.
		 * With focus false, only the title is deselected, and the border is neither moved nor
		 * hidden.
		 */
		public void applyFocus(MainMovieAdapter adapter, boolean focus){
			if(focus){
				AbsFocusBorder border = adapter.focusBorder;
				// Reset the shared border options to no scaling before moving the border.
				AbsFocusBorder.Options options = AbsFocusBorder.Options.Holder.INSTANCE;
				options.scaleX = 1.0F;
				options.scaleY = 1.0F;
				border.onFocus(posterView);
			}

			titleView.setSelected(focus);
		}
	}

	public final static class MovieClickListener implements View.OnClickListener{
		public MainMovieAdapter adapter;
		
		public MovieClickListener(MainMovieAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void onClick(final View v){
			
			if(adapter == null)
				return;
				 
			try{
				// The position is -1 (NO_POSITION) if the view is no longer a bound child, and
				// listeners receive it unchanged.
				int pos = adapter.recyclerView.getChildAdapterPosition(v);
				
				for(int i = 0; i< adapter.listenerCount; i++){
					ItemClickListener lr = (ItemClickListener) adapter.listeners.get(i);
					lr.onItemClick(v, pos);
				}
			}catch (Exception e){}
		}
	}
	
	/**
	 * applyFocus runs on both focus gain and loss, but listeners are told only about gains.
	 */
	public final static class MovieFocusListener implements View.OnFocusChangeListener{
		public MainMovieAdapter adapter;
		
		public MovieFocusListener(MainMovieAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			if(adapter == null){
				return;
			}
			
			try{
				int pos = adapter.recyclerView.getChildAdapterPosition(v);
				// Updated on loss as well, so after focus leaves a row, focusedHolder still points
				// to that row.
				adapter.focusedHolder = (MovieViewHolder)adapter.recyclerView.findViewHolderForAdapterPosition(pos);
				if(adapter.focusedHolder!=null){
					adapter.focusedHolder.applyFocus(adapter, hasFocus);
				}
				
				if(hasFocus){
					for(int i = 0; i< adapter.listenerCount; i++){
						ItemClickListener lr = (ItemClickListener) adapter.listeners.get(i);
						lr.onItemFocus(pos);
					}
				}
			}catch (Exception e){}
		}
	}
	
	public final static class MovieKeyListener implements View.OnKeyListener {

		public MainMovieAdapter adapter;
		public MovieKeyListener(MainMovieAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			// Only non-release actions are forwarded; key-up events skip the listeners.
			if(event.getAction() != KeyEvent.ACTION_UP &&
					adapter!=null){
				try{
					int pos = adapter.recyclerView.getChildAdapterPosition(v);
					
					for(int i =0 ; i< adapter.listenerCount; i++){
						ItemClickListener lr = (ItemClickListener) adapter.listeners.get(i);
						lr.onItemKey(pos, keyCode);
					}
				}catch (Exception e){}
			}
			
			// MENU opens the page menu here, so it is not passed on to the activity's voice key.
			return keyCode == KeyEvent.KEYCODE_MENU;
		}
	};
}
