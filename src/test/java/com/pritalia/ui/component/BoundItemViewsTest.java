/*
 * Inflates two custom item views under a plain Activity and checks that bind fills their
 * ButterKnife-bound children from a bean. A CenterInfoButtonBean sets the title, description and
 * the button's content description; a Category sets the title and a count.
 */
package com.pritalia.ui.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Category;
import com.pritalia.ui.bean.CenterInfoButtonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** List rows whose views ButterKnife binds: a practical information button and a store category. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoundItemViewsTest {

    @Test
    public void rowsShowTheirItem() {
        Activity activity = Robolectric.setupActivity(Activity.class);

        CenterInfoButtonItemView button = new CenterInfoButtonItemView(activity);
        // The bean's fourth value ends up as the content description of button_layout rather than
        // as visible text.
        button.bind(new CenterInfoButtonBean(null, "Route", "How to come", "itinary"), 1, -1);
        assertEquals("Route", ((TextView) button.findViewById(R.id.title)).getText().toString());
        assertEquals("How to come", ((TextView) button.findViewById(R.id.description)).getText().toString());
        assertEquals("itinary", button.findViewById(R.id.button_layout).getContentDescription());

        Category category = new Category("Fashion");
        category.setItems(Arrays.asList("1", "2", "3"));
        CategoryItemView row = new CategoryItemView(activity);
        // The count shown is the size of the category's items list: three ids read "3".
        row.bind(category, 0, -1);
        assertEquals("Fashion", ((TextView) row.findViewById(R.id.boutique_item_cat_txtTitle)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.boutique_item_cat_txtNbr)).getText().toString());
    }
}
