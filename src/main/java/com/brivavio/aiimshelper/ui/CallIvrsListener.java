package com.brivavio.aiimshelper.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Places a call to the hospital's IVRS line, where appointments are booked */
public class CallIvrsListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // ACTION_CALL dials at once, unlike ACTION_DIAL, and needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:05550100200"));
        v.getContext().startActivity(intent);
    }
}
