package com.prinetix.www.view;

import com.prinetix.www.bean.Advertise;
import com.squareup.okhttp.Request;

/**
 * What AdvertisePresenter reports to: an advert that arrived (possibly null), or the request of a
 * slot that failed, tagged with the slot's code.
 */
public interface AdvertiseView {

    /**
     * advertise may be null, so implementations check it before use.
     */
    void showAdvertise(Advertise advertise);

    void hideAdvertise(Request request);
}
