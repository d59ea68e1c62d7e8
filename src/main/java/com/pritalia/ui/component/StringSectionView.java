/*
 * A section header row for the generic list that displays one string and cannot be interacted
 * with.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class StringSectionView extends FrameLayout implements GenericListElementView<String>
{
	private TextView _txt = null;
	
	public StringSectionView(final Context context)
	{
		super(context);
		inflate(context, R.layout.string_section, this);
		
		_txt = (TextView)findViewById(R.id.string_section_txt);
		
		// Together with the isEnabled override, this stops the header from reacting to touches or
		// behaving like a selectable row.
		setClickable(false);
	}
	
	@Override
	public void bind(String bean, int position, int selectedPosition)
	{
		_txt.setText(bean);
	}

	@Override
	public boolean isEnabled() 
	{
		// Always reporting disabled overrides whatever setEnabled was called with.
		return false;
	}

}
