/*
 * Fills the two annotated fields of InnerDownloadView from the view tree, failing with an error
 * that names the field if either id is absent, and sets both fields back to null on unbind.
 */
package com.prinetix.www.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.prinetix.www.R;

public class InnerDownloadView$$ViewBinder<T extends InnerDownloadView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = finder.findRequiredView(source, R.id.ic_download, "field 'icDownload'");
        target.icDownload = finder.castView(view, R.id.ic_download, "field 'icDownload'");
        View view2 = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = finder.castView(view2, R.id.progress, "field 'progress'");
    }

    @Override
    public void unbind(T target) {
        target.icDownload = null;
        target.progress = null;
    }
}
