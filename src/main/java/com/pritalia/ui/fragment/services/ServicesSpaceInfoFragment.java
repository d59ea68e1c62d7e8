/*
 * Shows the detail page for one service. The title is split into a plain first word and a bold
 * remainder. A single list row holds a WebView with the service's HTML content, styled by the
 * area's CSS, and the page also has an optional button to the service URL and the area's action
 * bars. The service and the services space travel in the fragment arguments and are read back in
 * onCreate; afterSetContentView and getTitle dereference the service, so they must run after
 * onCreate. Both tapped links and the button go through ContainerActivity.goToURL with the service
 * title.
 */
package com.pritalia.ui.fragment.services;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.ServicesSpace;
import com.pritalia.datas.bean.ServicesSpaceArea;
import com.pritalia.datas.bean.ServicesSpaceService;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.utils.GAUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class ServicesSpaceInfoFragment extends ServicesSpaceAbstractFragment {

    public static final String MIME_TYPE = "text/html";
    public static final String ENCODING = "utf-8";

    private ServicesSpaceService service;
    
    /**
     * The system re-creates the fragment with this constructor (after a rotation or a process
     * restore); onCreate then reads the service and the services space from the arguments.
     */
    public ServicesSpaceInfoFragment() {
        super();
    }

    /**
     * Takes the services space from ContainerActivity at construction, so it must already be
     * loaded; both are kept in the arguments, so that a re-created fragment has them too.
     */
    public ServicesSpaceInfoFragment(ServicesSpaceService service) {
        super();
        Bundle args = new Bundle();
        args.putSerializable("SERVICE", service);
        args.putSerializable("SERVICES_SPACE", ContainerActivity.getServicesSpace());
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        servicesSpace = (ServicesSpace) getArguments().getSerializable("SERVICES_SPACE");
        service = (ServicesSpaceService) getArguments().getSerializable("SERVICE");
    }

    @Override
    protected String getAnalyticsName() {
        // Returns null while the service has not been read from the arguments.
        return service != null ? GAUtils.getAnalyticsNameWithParams("Services/Click/Detail", service.getTitle()) : null;
    }

    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();

        TextView mtitle = (TextView) mheader.findViewById(R.id.services_space_info_title);
        String title = service.getTitle();
        // For "Book a table now", titleParts is "Book" and "a table now", and the full split has 4
        // words, so the result is "Book", a line break, and then " a table now" in bold. "Parking
        // info" has only 2 words and gets no break. A single word gets an empty bold part.
        String[] titleParts = title.split(" ", 2);
        String firstWord = titleParts[0];
        if (title.split(" ").length > 2) {
            firstWord+="<br/>";
        }
        String theRest = titleParts.length > 1 ? " "+titleParts[1] : "";
        // The title is parsed as HTML, so any markup in it is rendered rather than shown as text.
        Spanned titleContent = Html.fromHtml(firstWord+"<b>"+theRest+"</b>");
        mtitle.setText(titleContent);

        mlist.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new WebView is created on every call instead of reusing convertView, so the
                // content is loaded again each time the row is rebuilt.
                WebView webview = new WebView(getActivity());

                String html = "<html>";
                //Head
                html+= "<head>";
                // The area's style text goes inside a style tag in the head, and the service
                // content forms the whole body.
                html += "<style>"+servicesSpace.getServicesArea().getStyle()+"</style>";
                html += "</head>";
                //Body
                html+= "<body>";
                html += service.getContent();
                html += "</body>";
                //End
                html+= "</html>";

                webview.loadDataWithBaseURL(null, html, MIME_TYPE, ENCODING, null);

                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        ((ContainerActivity)getActivity()).goToURL(url, service.getTitle(), true);
                        // Returning true stops the WebView from following any link itself; each
                        // tapped URL is opened by the activity with the service title.
                        return true;
                    }
                });

                return webview;
            }
        });

        // The button is set up only when the service names one; otherwise it keeps the visibility
        // it has in the layout.
        if (StringUtils.isNotEmpty(service.getButtonName())) {
            Button mbutton = (Button) findViewById(R.id.services_space_actions_button);
            mbutton.setVisibility(View.VISIBLE);
            mbutton.setText(service.getButtonName());
            mbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContainerActivity)getActivity()).goToURL(service.getUrl(), service.getTitle(),true);
                }
            });
        }

        // The same actions fill both the regular bar and the sticky bar.
        List<ServicesSpaceArea.ServicesSpaceActions> actions = servicesSpace.getServicesArea().getActions();
        setActionsBar(actions, mactionsBarContainer);
        setActionsBar(actions, mstickyActionsBarContainer);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_services_space_info;
    }

    @Override
    public String getTitle(Context ctx) {
        return service.getTitle();
    }
}
