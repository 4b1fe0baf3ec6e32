/*
 * A styled Dialog holds the dialog_delete layout; its message shows the pack's title, and this
 * class's onClick handles both buttons. The constructor inflates the view at once, so item must
 * already carry its title. The adapter is shared with the list. Confirming removes whatever row
 * the adapter reports as its delete position at that moment, so the list must set that position
 * before showing the dialog.
 */
package com.prinetix.www.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prinetix.www.R;
import com.prinetix.www.adapter.MyExpListAdapter;
import com.prinetix.www.bean.ArticleView;
import com.prinetix.www.bean.Event;
import com.prinetix.www.bean.UpdateDeleteEvent;
import com.orhanobut.logger.Logger;

import org.apache.commons.io.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Asks before deleting a downloaded pack. On confirm the pack's folder is removed, the row at the
 * adapter's delete position is dropped and UpdateDeleteEvent type 3 tells the lists to reset the
 * article's row; Event type 2 has the downloads screen rescan, as after an unzip.
 */
public class DeleteDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity mcontext;
    private MyExpListAdapter adapter;
    private ArticleView item;
    private File dir;

    public DeleteDialog(Activity activity, MyExpListAdapter adapter, ArticleView item, File dir) {
        this.mcontext = activity;
        this.adapter = adapter;
        this.item = item;
        this.dir = dir;
        dialog = new Dialog(activity, R.style.MyDialogStyle);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_delete, null);
        TextView message = (TextView) rootView.findViewById(R.id.delete_message);
        message.setText(mcontext.getString(R.string.delete_pack_message, item.getTitle()));
        rootView.findViewById(R.id.btn_delete_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_delete_confirm).setOnClickListener(this);
        dialog.setContentView(rootView);
    }

    public void show() {
        // Nothing is shown for a missing or finishing activity, and a second show while the dialog
        // is up does nothing.
        if (mcontext != null && !mcontext.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete_confirm:
                // deleteQuietly swallows failures, so the row removal, both events and the dismiss
                // still happen even if the folder stays on disk.
                FileUtils.deleteQuietly(dir);
                Logger.d("deleted %s", dir.getAbsolutePath());
                // The row is taken out of the adapter's own list, and notifyDataSetChanged has to
                // follow so the list redraws without it.
                adapter.getExpressions().remove(adapter.getDeletePosition());
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new UpdateDeleteEvent(3, item));
                EventBus.getDefault().post(new Event(2));
                dismiss();
                break;
            case R.id.btn_delete_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
