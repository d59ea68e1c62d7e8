/*
 * Shows a screen of three buttons, each opening the store detail screen for one fixed store id
 * through the hosting ContainerActivity. The click handlers are bound in afterSetContentView and
 * use findViewById on ids from fragment_todo.
 */
package com.pritalia.ui.fragment.todo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.boutiques.StoreDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;

public class TodoFragment extends URContainerFragment {

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_todo;
    }

    @Override
    protected void afterSetContentView() {

        // Each click builds a new StoreDetailFragment with a fresh argument Bundle, so repeated
        // taps never share arguments. The cast in the handler requires the hosting activity to be
        // a ContainerActivity, or it throws ClassCastException.
        final Button aubadeButt = (Button) findViewById(R.id.todo_btn_aubade);
        aubadeButt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                URContainerFragment f = new StoreDetailFragment();
                Bundle args = new Bundle();
                // StoreDetailFragment loads the store given by "STORE_ID"; "storeName" is not read
                // from its arguments.
                args.putString("STORE_ID", "3319");
                args.putString("storeName", "Aubade");
                f.setArguments(args);

                ((ContainerActivity) getActivity()).changeMainFragment(f, true);
            }
        });

        // Same flow as the first button, with a different fixed store id.
        final Button briceButt = (Button) findViewById(R.id.todo_btn_brice);
        briceButt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                URContainerFragment f = new StoreDetailFragment();
                Bundle args = new Bundle();
                args.putString("STORE_ID", "3138");
                args.putString("storeName", "BRICE");
                f.setArguments(args);

                ((ContainerActivity) getActivity()).changeMainFragment(f, true);
            }
        });

        // Same flow again, with a third fixed store id.
        final Button pandoraButt = (Button) findViewById(R.id.todo_btn_pandora);
        pandoraButt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                URContainerFragment f = new StoreDetailFragment();
                Bundle args = new Bundle();
                args.putString("STORE_ID", "105507");
                args.putString("storeName", "PANDORA");
                f.setArguments(args);

                ((ContainerActivity) getActivity()).changeMainFragment(f, true);
            }
        });
    }

    @Override
    public String getTitle(Context context) {
        // The title is a fixed literal rather than a string resource, so the context argument is
        // not used.
        return "TODO";
    }
}
