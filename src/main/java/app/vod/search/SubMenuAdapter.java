/*
 * Lists names in a RecyclerView with an optional icon, an activated state on the row at
 * selectedIndex, and an optional footer that replaces the last row's content. Each bind creates
 * new click, focus and key listener objects that pass events to the shared listeners list. The key
 * listener also moves the selection one row left or right through setSelection, which scrolls when
 * needed and then requests real view focus after a post.
 */
package app.vod.search;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;

import java.util.ArrayList;

import listener.ItemClickListener;

public final class SubMenuAdapter extends RecyclerView.Adapter<SubMenuAdapter.SubMenuViewHolder> {

    public final RecyclerView recyclerView;

    public final int itemIconRes;
    public final int itemLayoutRes;
    /**
     * Icon for the footer row; it is shown only while showFooter and footerEnabled are both true.
     */
    public int footerIconRes;

    public ArrayList<String> names;// 'names' must not be null
	 
	/**
	 * -1 leaves every row unactivated.
	 */
	public int selectedIndex = -1;
    public boolean showFooter;
    public boolean footerEnabled = true;
	
	/**
	 * There is no removal method, so a listener stays for the adapter's lifetime.
	 */
	public final ArrayList listeners = new ArrayList();
	
	public SubMenuAdapter(RecyclerView recyclerView, 
		int itemIconRes, int itemLayoutRes){
			
		this.recyclerView = recyclerView;
		this.itemIconRes = itemIconRes;
		this.itemLayoutRes = itemLayoutRes;
		
		names = new ArrayList<>();
	}

	 /**
	* params: l ,ItemClickListener
	*        for Listener from RecyclerView
	*/
	public void addRvItemListener(ItemClickListener l){
		// An equal listener is not added twice, so each one receives an event once.
		if(l != null && listeners.indexOf(l)<0){
			listeners.add(l);
		}
	}
	
	/**
	 * notifyDataSetChanged rebinds every row so the activated state moves; an index outside the
	 * list activates no row.
	 */
	public final void setSelIndex(int index){

        selectedIndex = index;
        notifyDataSetChanged();
	}
	
	/**
	 * Returns null instead of throwing for an out-of-range index or a null list.
	 */
	public final String getItem(int i){
		try{
			return names.get(i);

		}catch (Exception e){}
		return null;
	}

    /**
     * Stores the caller's list itself, so later edits to it appear only after the next notify; a
     * null list gives a count of 0.
     */
    public final void setNames(ArrayList<String> names){
	    this.names = names;
	    notifyDataSetChanged();
    }

	/**
	 * Out-of-range positions are ignored. Focus is always requested inside a post so the scroll's
	 * layout can finish first. If the holder is still null, or requestFocus fails, nothing is
	 * focused, and the result is only logged.
	 */
	public final void setSelection(final int position){
        if(position<0 || position>= getItemCount())
            return;

        if(recyclerView.findViewHolderForAdapterPosition(position)==null){
            recyclerView.scrollToPosition(position);
        }

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);
                boolean reqFocus = false;
                if(vh != null){
                    reqFocus = vh.itemView.requestFocus();
                }
                Log.d("SubMenuFocus", "setSelection pos="+position
                         +" vh="+(vh==null ? "null" : vh.itemView.getClass().getSimpleName())
                         +" reqFocus="+reqFocus
                         +" hasFocus="+(vh!=null && vh.itemView.hasFocus())
                         +" isShown="+(vh!=null && vh.itemView.isShown())
                         +" rvShown="+recyclerView.isShown());
            }
        });
    }

    @Override
    public SubMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

	    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	    View rootView = inflater.inflate(itemLayoutRes, parent, false);

	    return new SubMenuViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(SubMenuViewHolder holder, int position) {
        // The footer is the last existing row, not an extra one. Example: with five names and both
        // flags true, position 4 shows footerIconRes and hides its name.
        boolean isFooter = showFooter && footerEnabled && position == getItemCount() - 1;
        int icon_res = this.itemIconRes;
        String name = names.get(position);
        boolean selected = position == selectedIndex;
        int footerRes = isFooter ? footerIconRes : 0;

        ImageView iconView = holder.iconView;
        if(iconView!=null){
            if(isFooter){
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(footerRes);
            }else if(icon_res!=0){
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(icon_res);
            }else {
                iconView.setVisibility(View.GONE);
            }
        }

        TextView nameView = holder.nameView;
        if(nameView!=null){
            if(isFooter){
                nameView.setVisibility(View.GONE);
            }else{
                nameView.setVisibility(View.VISIBLE);

                // An empty name clears the previous text of a recycled view.
                nameView.setText(name);
            }
        }

        // Activation marks the selected row separately from focus, so it stays visible while focus
        // is elsewhere.
        holder.itemView.setActivated(selected);
        // New listener objects are created on every bind, each bound to this adapter.
        holder.itemView.setOnClickListener(new SubMenuClickListener(this));
        holder.itemView.setOnFocusChangeListener(new SubMenuFocusListener(this));
        holder.itemView.setOnKeyListener(new SubMenuKeyListener(this));
    }

    @Override
    public int getItemCount() {
        return this.names ==null ? 0 : this.names.size();
    }
	
	/**
	 * Either view can be null if the item layout lacks its id, and onBindViewHolder checks for
	 * that.
	 */
	public static final class SubMenuViewHolder extends RecyclerView.ViewHolder{
	
		public final TextView nameView;
		public final ImageView iconView;
		
		public SubMenuViewHolder(View itemView){
			super(itemView);
			
			iconView = itemView.findViewById(R.id.menu_icon_v);
			nameView = itemView.findViewById(R.id.menu_name_v);
		}
	}
	
}
