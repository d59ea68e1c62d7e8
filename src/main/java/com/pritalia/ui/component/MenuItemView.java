/*
 * bind runs in three steps whose order matters: selection styling first, then the signed-out
 * override for "fenvenex", then the badge. The override replaces the text style and icon set by
 * the first step. Icons come from drawable resources when the id is not -1, and are otherwise
 * loaded from the bean's web image URLs. The badge count is the size of ContainerActivity's
 * contact request list.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.MenuItem;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.ImageUtils;

/**
 * Menu row that shows selected and unselected icons, greys out the "fenvenex" entry for signed-out
 * users and shows a badge on "notifications".
 */
public class MenuItemView extends RelativeLayout implements GenericListElementView<MenuItem> {

    @BindView(R.id.menu_item_txtName)
    TextView _txtName;
    @BindView(R.id.menu_item_iv)
    ImageView _iv;
    @BindView(R.id.menu_item_notif_patch)
    TextView _badge;


    /**
     * Kept only as the context for remote icon loads.
     */
    private Context context;
    public MenuItemView(Context context) {
        super(context);

        this.context = context;

        final View view = inflate(context, R.layout.menu_item, this);

        ButterKnife.bind(this,view);
    }

    @Override
    public void bind(MenuItem bean, int position, int selectedPosition){
        this._txtName.setText(bean.getName());
        // The content description is set to the target string, not to the visible name.
        this._txtName.setContentDescription(bean.getTarget());

        if(position == selectedPosition) {
            this._txtName.setTextAppearance(getContext(), R.style.MenuItemTxtSelected);
            // The off drawable is shown when the icon is selected, focused or pressed, and the on
            // drawable otherwise. StateListDrawable uses the first entry that matches and an empty
            // state set matches everything, so the default must be added last.
            if (bean.getImageResourceOn() != -1) {
                Drawable drawableResOn = getResources().getDrawable(bean.getImageResourceOn());
                Drawable drawableResOff = getResources().getDrawable(bean.getImageResourceOff());
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_selected}, drawableResOff);
                states.addState(new int[]{android.R.attr.state_focused}, drawableResOff);
                states.addState(new int[]{android.R.attr.state_pressed}, drawableResOff);
                states.addState(new int[]{}, drawableResOn);
                this._iv.setImageDrawable(states);
            } else {
                ImageUtils.loadImageIntoView(context, this._iv, bean.getImageWebViewOn());
            }
        }
        else {
            this._txtName.setTextAppearance(getContext(), R.style.MenuItemTxt);
            if (bean.getImageResourceOff() != -1) {
                Drawable drawable = getResources().getDrawable(bean.getImageResourceOff());
                // Drawables loaded from the same resource can share state. Clearing the filter
                // removes a grey tint that the signed-out branch below may have applied to this
                // resource.
                if (drawable != null)
                    drawable.setColorFilter(null);

                this._iv.setImageDrawable(drawable);
            } else {
                ImageUtils.loadImageIntoView(context, this._iv, bean.getImageWebViewOff());
            }
        }

        // For a signed-out user the "fenvenex" row gets the disabled text style and, when resource
        // icons are used, the off icon multiplied by light grey. This overrides whatever the
        // selection branch set.
        if (!ContainerActivity.isUserConnected() && bean.getTarget()!=null && bean.getTarget().equals("fenvenex"))
        {
            this._txtName.setTextAppearance(getContext(), R.style.MenuItemTxtNotEnable);
            if (bean.getImageResourceOn() != -1)
            {
                Drawable drawable = getResources().getDrawable(bean.getImageResourceOff());
                if (drawable != null)
                    drawable.setColorFilter(getResources().getColor(R.color.LIGHT_GREY), PorterDuff.Mode.MULTIPLY);
                this._iv.setImageDrawable(drawable);
            }
        }

        // Non-notification rows use GONE, so the badge takes no space. The notifications row uses
        // INVISIBLE for a zero count, which keeps its space.
        if(bean.getTarget()!=null && bean.getTarget().equals("notifications"))
        {
            setNotificationBadge();
        }
        else
        {
            _badge.setVisibility(GONE);
        }
    }

    /**
     * A count of 0 hides the badge, 1 to 9 shows the number, and anything above 9 shows "9+". For
     * example, 12 pending requests display "9+".
     */
    public void setNotificationBadge(){
        int number = 0;

        if(ContainerActivity.getContactRequests()!=null){
            number = ContainerActivity.getContactRequests().size();
        }

        if(number==0){
            this._badge.setVisibility(INVISIBLE);
        }
        else{
            if(number<=9){
                this._badge.setText(Integer.toString(number));
                this._badge.setVisibility(VISIBLE);
            }
            else {
                this._badge.setText("9+");
                this._badge.setVisibility(VISIBLE);
            }
        }
    }
}
