package com.veldanix.yx.model.ui;

import android.support.annotation.NonNull;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.GameCentre;

/**
 * A link in the agreement sentence that opens its WEB_TYPE page.
 */
public class AgreementSpan extends ClickableSpan {
    private final DialogController.WEB_TYPE type;

    /**
     * from names the screen the link sits on ("2" for the phone sign-in); every screen opens the
     * same page.
     */
    public AgreementSpan(DialogController.WEB_TYPE type, String from) {
        this.type = type;
    }

    @Override
    public void onClick(@NonNull View widget) {
        DialogController.getInstance().showWebDialog(GameCentre.getInstance().getActivity(), type);
    }
}
