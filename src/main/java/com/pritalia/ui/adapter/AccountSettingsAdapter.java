package com.pritalia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.ui.bean.AccountSettingsRowBean;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

/**
 * Settings list with two row kinds: type 0 is a group header and type 1 is a content row that may
 * carry an action view.
 */
public class AccountSettingsAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<AccountSettingsRowBean> list;
	

	public AccountSettingsAdapter(Context context, List<AccountSettingsRowBean> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getItemViewType(int position) {
           // getType must return 0 or 1; values outside the range declared by getViewTypeCount
           // break view recycling.
           return list.get(position).getType();
    }
    
    @Override
    public int getViewTypeCount() {
           return 2;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final AccountSettingsRowBean bean = (AccountSettingsRowBean)getItem(position);
		
		ViewHolder holder;
		//create a new "Holder" with subviews
		if(convertView == null){
			
			holder = new ViewHolder();
			
			switch (getItemViewType(position)) {
			
			case Const.SETTINGS_HEADER: // titre de groupe
				// A null listener on a header leaves it inert.
				convertView = inflater.inflate(R.layout.settings_header, parent, false);
				convertView.setOnClickListener(null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				break;
				
			case Const.SETTINGS_CONTENT: // ligne simple
				convertView = inflater.inflate(R.layout.settings_content, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				
				break;
				
			default:
				// Unknown types get a header layout with no holder fields, so the bind switch
				// below skips them.
				convertView = inflater.inflate(R.layout.settings_header, parent, false);
				break;
				
			}

			//bind the "Holder" to the converView
			convertView.setTag(holder);
		}
		holder = (ViewHolder)convertView.getTag();
		
		switch (getItemViewType(position)) {
		
		case Const.SETTINGS_HEADER:
			holder.name.setText(bean.getName());
			break;
			
		case Const.SETTINGS_CONTENT:

			holder.name.setText(bean.getName());
			// An empty content description clears any value left over from a recycled row.
			if(StringUtils.isNotEmpty(bean.getContentDescription())){
				holder.name.setContentDescription(bean.getContentDescription());
			} else {
				holder.name.setContentDescription(null);
			}

			// A recycled row drops the action view of the row it showed before.
			if(holder.actionButton != null && holder.actionButton != bean.getActionButton()){
				((RelativeLayout)convertView).removeView(holder.actionButton);
			}
			holder.actionButton = bean.getActionButton();

			//- Si il y a un bouton d'action sur la ligne (switch, bouton, etc...), on le calle a droite de la page
			if(bean.getActionButton() != null && bean.getActionButton().getParent() != convertView){
				
				//- on ajoute le bouton d'action
				View switchButton = bean.getActionButton();
				// The action view can belong to only one row at a time.
				if(switchButton.getParent() != null){
					((ViewGroup)switchButton.getParent()).removeView(switchButton);
				}
				RelativeLayout.LayoutParams paramsButton =   new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
							
				paramsButton.addRule(RelativeLayout.CENTER_VERTICAL);
				paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				switchButton.setLayoutParams(paramsButton);
				((RelativeLayout)convertView).addView(switchButton);
				
				//- on place le nom de la ligne sur la gauche de la bouton d action
				TextView switchText = (TextView)convertView.findViewById(R.id.name);
				RelativeLayout.LayoutParams paramsText =   new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
							
				paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
				// LEFT_OF uses the button's id. If that id is unset, the rule does not keep
				// the text clear of the button.
				paramsText.addRule(RelativeLayout.LEFT_OF, switchButton.getId());
				paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				switchText.setLayoutParams(paramsText);
				convertView.invalidate();
			}
			break;
			
		}
		
		return convertView;
	}
	

	private static class ViewHolder {
		public TextView name;
		public View actionButton;

	}
}
