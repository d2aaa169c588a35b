/*
 * Handles keys on a SubMenuAdapter row. Key releases are never forwarded; only BACK and MENU
 * releases are consumed. Other actions go to every listener first. After that, BACK and MENU are
 * consumed, LEFT and RIGHT move the selection by one row, and all four D-pad keys are consumed so
 * default focus search does not run.
 */
package app.vod.search;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import listener.ItemClickListener;

public final class SubMenuKeyListener implements View.OnKeyListener{
    public final SubMenuAdapter adapter;

    public SubMenuKeyListener(SubMenuAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public boolean onKey(View v, final int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_UP){
            // BACK and MENU releases are consumed to match their key-down handling below.
            boolean ret = keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
            Log.d("SubMenuFocus", "item onKey(UP) " + KeyEvent.keyCodeToString(keyCode) +
                    " ret=" + ret);
            return ret;
        }

        try{
            int pos = adapter.recyclerView.getChildAdapterPosition(v);

            for(Object listener : adapter.listeners){
                ItemClickListener lr = (ItemClickListener) listener;
                lr.onItemKey(pos, keyCode);
            }
        }catch (Exception e){}

        // Prevent item layout loses focus.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
            return true;

        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int pos = -1;
                try{
                    pos = adapter.recyclerView.getChildAdapterPosition(v);
                }catch (Exception e){}

                if(pos >=0){
                    // Example: on row 2, RIGHT targets 3 and LEFT targets 1; on row 0, LEFT gives
                    // -1, which is rejected, so the selection stays put.
                    pos = pos + (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT?1:-1);

                    if(pos >=0 && pos < adapter.getItemCount()){
                        adapter.setSelection(pos);
                    }
                }

            // LEFT and RIGHT fall through to here, so they are consumed whether or not the move
            // happened.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:

                return true;
        }

        // All other keys are left to default handling.
        return false;
    }
}
