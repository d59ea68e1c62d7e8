/*
 * Shows the buttons of one services-space service as a list. Each row shows a button's icon and
 * title, and a tap opens that button's URL through ContainerActivity with the service title. The
 * service reaches the fragment through its arguments under the key SERVICE. onCreate must read it
 * before afterSetContentView builds the adapter and before getTitle is asked for the title.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.BoutonEspaceService;
import com.pritalia.datas.bean.ServicesSpaceService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;

import java.util.List;

public class ServicesSpaceButtonsFragment extends URContainerFragment {

    @BindView(R.id.services_space_info_list)
    ListView mlist;
    
    /**
     * Taken from the service in onCreate; the adapter reads it for the row count and the row
     * content.
     */
    private List<BoutonEspaceService> buttons;
    private ServicesSpaceService service;
    
    /**
     * The system re-creates the fragment with this constructor (after a rotation or a process
     * restore); onCreate then reads the service from the arguments.
     */
    public ServicesSpaceButtonsFragment() {
    }

    /**
     * The service is kept in the arguments, so that a re-created fragment has it too.
     */
    public ServicesSpaceButtonsFragment(ServicesSpaceService service) {
        Bundle args = new Bundle();
        args.putSerializable("SERVICE", service);
        setArguments(args);
    }

    /**
     * The service must not be null because getButtons is called here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no arguments were set, so this needs the one-argument
        // constructor or arguments set by the caller.
        this.service = (ServicesSpaceService) getArguments().getSerializable("SERVICE");
        this.buttons = service.getButtons();
    }
    
    @Override
    protected void afterSetContentView() {
        
        View v = getMainLayout();
        ButterKnife.bind(this, v);
        
        mlist.setAdapter(new BaseAdapter() {
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                
                // The list's convertView is reused when offered; the icon, text and click listener
                // are reset on every call, so a recycled row never keeps the previous button.
                final BoutonEspaceService button = buttons.get(position);
                
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.services_space_info_button, null);
                }
                
                ImageView icon = (ImageView) convertView.findViewById(R.id.services_space_button_icon);
                TextView text = (TextView) convertView.findViewById(R.id.services_space_button_text);
                
                ImageUtils.loadImageIntoView(getActivity(), icon, button.getIcon());
                text.setText(button.getTitle());
                
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    // The listener captures this call's button, so each tap opens the URL of the
                    // row actually shown.
                    @Override public void onClick(View v) {
                        ((ContainerActivity)getActivity()).goToURL(button.getUrl(), service.getTitle(), true);
                    }
                });

                return convertView;
            }
            
            // getItem and getItemId carry nothing; only getCount and getView feed the list here.
            @Override public long getItemId(int position) { return 0; }
            @Override public Object getItem(int position) { return null; }
            @Override public int getCount() { return buttons.size(); }
        });
        
    }
    
    @Override public int getMainLayoutId() { return R.layout.fragment_services_space_info_list; }
    /**
     * The title comes from the service, so this needs onCreate to have run.
     */
    @Override public String getTitle(Context ctx) { return service.getTitle(); }
}
