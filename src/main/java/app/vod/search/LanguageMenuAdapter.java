/*
 * Shows the app's supported languages in a RecyclerView, using names from one string-array
 * resource and keeping tags from a second, parallel one. Every bound row shares the same three
 * listener objects. Each listener finds the row's adapter position and passes clicks, focus gains
 * and non-release key events to every ItemClickListener added through addRvItemListener. The
 * listeners reach the list through recyclerView, which is set only in onAttachedToRecyclerView.
 * After releaseListeners, the detached listeners ignore events.
 */
package app.vod.search;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.coorchice.library.SuperTextView;

import java.util.ArrayList;

import listener.ItemClickListener;

/**
 * Adapter for the language menu, listing the languages the app supports.
 */

public final class LanguageMenuAdapter extends RecyclerView.Adapter<LanguageMenuAdapter.LanguageViewHolder> {

    /**
     * Row i displays languageNames[i]; languageTags is loaded from a separate resource array
     * alongside it.
     */
    public String[] languageNames;
    public String[] languageTags;
    /**
     * Fixed at construction from the names array length; getItemCount returns it as is, so
     * replacing languageNames later does not change the row count.
     */
    public int itemCount;

    public LanguageClickListener clickListener;
    public LanguageKeyListener keyListener;
    public LanguageFocusListener focusListener;

    /**
     * Raw list of ItemClickListener entries; listenerCount is kept equal to its size by the add
     * and remove methods and bounds every dispatch loop.
     */
    public ArrayList listeners;
    public int listenerCount;

    public RecyclerView recyclerView;

    public LanguageMenuAdapter(Fragment fragment){

        languageNames = fragment.getResources().getStringArray(R.array.app_support_language);
        languageTags = fragment.getResources().getStringArray(R.array.app_support_language_tag);
        itemCount = languageNames.length;

        releaseListeners();
        // One instance of each listener serves all rows, and each holds a back reference to this
        // adapter.
        clickListener = new LanguageClickListener(this);
        keyListener = new LanguageKeyListener(this);
        focusListener = new LanguageFocusListener(this);

        listeners = new ArrayList();
    }

    /**
     * Clears each listener's back reference and then drops it; a detached listener returns early,
     * so rows bound earlier stop forwarding events. Rows bound after this call receive null
     * listeners.
     */
    public void releaseListeners(){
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
    }

    /**
     * Ignores null and already-present listeners (indexOf compares with equals), so each listener
     * is called at most once per event.
     */
    public void addRvItemListener(ItemClickListener l){
        if(l != null && listeners != null && listeners.indexOf(l)<0){
            listeners.add(l);
            listenerCount++;
        }
    }

    /**
     * Removing a null or absent listener does nothing, which keeps listenerCount equal to
     * listeners.size().
     */
    public void delRvItemListener(ItemClickListener l){
        if(l != null && listeners != null && listeners.indexOf(l)>=0){
            listeners.remove(l);
            listenerCount--;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.vod_language_menu_item, parent, false);
        return new LanguageViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        String name = languageNames[position];

        holder.nameView.setText(name);

        // Listeners are set on every bind because a recycled view may come from any row; the same
        // shared instances are used each time.
        View rootView = holder.itemView;
        if(rootView!=null){
            rootView.setOnClickListener(clickListener);
            rootView.setOnFocusChangeListener(focusListener);
            rootView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public static final class LanguageViewHolder extends RecyclerView.ViewHolder {

        public SuperTextView nameView;

        public LanguageViewHolder(View itemView){
            super(itemView);

            nameView = itemView.findViewById(R.id.language_menu_item_v);
        }
    }

    /**
     * Passes only focus gains to the registered listeners; losing focus produces no callback.
     */
    public static final class LanguageFocusListener implements View.OnFocusChangeListener{
        public LanguageMenuAdapter adapter;

        public LanguageFocusListener(LanguageMenuAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(adapter == null) return;

            try{
                // getChildAdapterPosition returns -1 (NO_POSITION) for a view that is not a
                // current bound child, and that value is passed to listeners unchanged.
                int pos = adapter.recyclerView.getChildAdapterPosition(v);

                LanguageViewHolder holder = (LanguageViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(pos);

                if(hasFocus){

                    // Any exception inside this loop, such as a ClassCastException from a foreign
                    // entry or a null recyclerView, is caught and swallowed, so the remaining
                    // listeners miss this event.
                    for(int i =0 ; i< adapter.listenerCount; i++){
                        ItemClickListener lr = (ItemClickListener) adapter.listeners.get(i);
                        lr.onItemFocus(pos);
                    }
                }
            }catch (Exception e){}
        }
    }

    public static final class LanguageClickListener implements View.OnClickListener{
        public LanguageMenuAdapter adapter;

        public LanguageClickListener(LanguageMenuAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public void onClick(final View v) {
            if(adapter == null) return;

            try{
                int pos = adapter.recyclerView.getChildAdapterPosition(v);

                // Listeners are called in the order they were added, each receiving the clicked
                // view and its adapter position.
                for(int i =0 ; i< adapter.listenerCount; i++){
                    ItemClickListener lr = (ItemClickListener) adapter.listeners.get(i);
                    lr.onItemClick(v, pos);
                }
            }catch (Exception e){}
        }
    }

    /**
     * Forwards every key action except ACTION_UP, so key-down and repeat events reach listeners
     * but releases do not.
     */
    public static final class LanguageKeyListener implements View.OnKeyListener {
        public LanguageMenuAdapter adapter;

        public LanguageKeyListener(LanguageMenuAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(event.getAction() != KeyEvent.ACTION_UP && adapter!=null){
                try{
                    int pos = adapter.recyclerView.getChildAdapterPosition(v);

                    for(int i =0 ; i< adapter.listenerCount; i++){
                        ItemClickListener lr = (ItemClickListener) adapter.listeners.get(i);
                        lr.onItemKey(pos, keyCode);
                    }
                }catch (Exception e){}
            }

            // The key is never consumed, so default handling such as focus navigation still runs
            // after the listeners.
            return false;
        }
    };
}
