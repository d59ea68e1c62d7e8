/*
 * Represents the loading row of a recycled list as view type 1; binding it fires the adapter's
 * loading-reached listener, so showing this row is what asks for more data.
 */
package com.pritalia.ui.cell;

import android.view.View;

import com.pritalia.helper.recycler_view_helper.RecyclerCell;

public class LoaderCell extends RecyclerCell{

    public LoaderCell(){}


    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void onBindViewHolder(BaseHolder viewHolder) {

        if(viewHolder.getAdapter().getOnLoadingReachedListener() != null){
            viewHolder.getAdapter().getOnLoadingReachedListener().onLoadingReached();
        }

    }


    public static class LoaderViewHolder extends BaseHolder{

        public LoaderViewHolder(View view){
            super(view);
        }

    }
}
