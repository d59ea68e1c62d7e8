/*
 * Builds a ProductCellAdapter by hand over a CellList holding one ProductCell then one loader
 * cell, lays it out in a horizontal RecyclerView, and records listener calls in order in events.
 * The loader callback fires during layout, before any click, so it is element 0; tapping the
 * product row then adds the product as element 1.
 */
package com.pritalia.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritalia.datas.bean.Product;
import com.pritalia.helper.recycler_view_helper.CellAdapter;
import com.pritalia.helper.recycler_view_helper.CellList;
import com.pritalia.ui.cell.LoaderCell;
import com.pritalia.ui.cell.ProductCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The store's product carousel: a tap reports the product, the loader cell asks for more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductCellAdapterTest {

    @Test
    public void productTapAndLoaderReachTheListeners() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Product product = new Product();

        // The product cell comes first, so getChildAt(0) below is the product row and the loader
        // is the second child.
        CellList cells = new CellList();
        cells.add(new ProductCell(product));
        cells.addLoading(new LoaderCell());

        ProductCellAdapter adapter = new ProductCellAdapter();
        final List<Object> events = new ArrayList<>();
        adapter.setOnLoadingReachedListener(new CellAdapter.OnLoadingReachedListener() {
            @Override
            public void onLoadingReached() {
                events.add("more");
            }
        });
        adapter.setOnItemClickListener(new CellAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int viewType, Bundle bundle) {
                events.add(bundle.getSerializable("PRODUCT_KEY"));
            }
        });
        // Listeners are set before the data and before layout, so the loader callback already has
        // a listener when it fires during layout.
        adapter.setData(cells);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        // An exact 1080 by 400 measure and layout make the list create its rows without a window;
        // both cells fit, giving two children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);

        assertEquals(2, list.getChildCount());
        assertEquals("more", events.get(0));
        list.getChildAt(0).performClick();
        // assertSame: the bundle carries the very Product object under PRODUCT_KEY.
        assertSame(product, events.get(1));
    }
}
