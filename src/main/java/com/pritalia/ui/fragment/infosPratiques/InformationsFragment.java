/*
 * Shows the center's address and phone number on a contact screen. After the layout is set,
 * ButterKnife binds the four text views. The fragment then subscribes to
 * mdataManager.getCenterInfo, and each CenterInfo it emits is written into addressCenter and
 * phoneCenter. Completion and errors are ignored, so on failure the views keep the text the layout
 * gives them.
 */
package com.pritalia.ui.fragment.infosPratiques;

import android.content.Context;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ResizeTextView;

import rx.Subscriber;

public class InformationsFragment extends URContainerFragment {

    @BindView(R.id.txt_infos_adresse)
    ResizeTextView address;

    @BindView(R.id.txt_infos_adresse_centre)
    ResizeTextView addressCenter;

    @BindView(R.id.txt_infos_telephone)
    ResizeTextView phone;

    @BindView(R.id.txt_infos_telephone_centre)
        ResizeTextView phoneCenter;

    @Override
    protected String getAnalyticsName() {
        return "Pratical_Infos/Contact";
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_infos_pratiques_adresse;
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.information_address_title);
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Get address";
    }

    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        // Binding must come before the subscription, because onNext writes into the bound fields.
        ButterKnife.bind(this, view);

        mdataManager.getCenterInfo().subscribe(new Subscriber<CenterInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CenterInfo centerInfo) {
                addressCenter.setText(centerInfo.getAddress());
                phoneCenter.setText(centerInfo.getPhone());
            }
        });
    }
}
