/*
 * Wraps a single image view from the visual_view layout and loads a visual into it through
 * ImageUtils. Every constructor calls init, so _iv is set before bind can run.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritalia.R;
import com.pritalia.ui.utils.ImageUtils;

public class VisualView extends RelativeLayout
{
	/**
	 * Package-private, so other classes in this package can reach the image view directly.
	 */
	ImageView _iv = null;
	
	public VisualView(Context c)
	{
		super(c);
		init(c);
	}
	
	public VisualView(Context c, AttributeSet attr)
	{
		super(c, attr);
		init(c);
	}
	
	public VisualView(Context c, AttributeSet attr, int def)
	{
		super(c, attr, def);
		init(c);
	}
	
	private void init(Context c)
	{
		inflate(c, R.layout.visual_view, this);
		
		_iv = (ImageView)findViewById(R.id.visual_iv);
	}

	public void bind(String visual) 
	{
		ImageUtils.loadImageIntoView(getContext(), _iv, visual);
	}
}
