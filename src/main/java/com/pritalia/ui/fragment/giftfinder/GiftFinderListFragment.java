/*
 * Shows the products of one gift trend in three lists that move together: an image list, a
 * selected list and a choice list. Each adapter repeats the product list listSizeFactor times and
 * maps a row back to a product with a modulo, so the lists seem endless. Scroll listeners on the
 * selected and choice lists copy each list's position to the other and to the image list, scale
 * the image offset from the measured list heights, and raise listSizeFactor as the end nears. The
 * listeners share manualScrolledMasterLV to know which list the finger drives. A click on the
 * image or selected list opens the product detail fragment.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pritalia.R;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.Tendance;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.common.genericlistadapter.ListBaseAdapter;
import com.pritalia.ui.component.GiftImgItemView;
import com.pritalia.ui.component.GiftItemView;
import com.pritalia.ui.fragment.common.PagerFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.ArrayList;
import java.util.List;

public class GiftFinderListFragment extends PagerFragment {

    /**
     * Trend whose label titles the pager tab; when it is null the generic gift finder title is
     * used instead.
     */
    private Tendance tendance = null;

    /**
     * Products shown; all three adapters wrap this same list, and a non-null value after the first
     * onCreate makes later onCreate calls keep it.
     */
    private List<Produit> produits = null;

    /**
     * Not used here except to be passed unchanged to the product detail fragment.
     */
    private ProduitsMEADatas produitsMEADatas = null;

    private ListView _imgLv = null;

    private ListView _selectedLv = null;

    /**
     * How many times each adapter repeats the product list. The adapters read it live in getCount
     * and getItem, so raising it and notifying them lengthens all lists at once.
     */
    private int listSizeFactor = 3;

    /**
     * Height of the whole selected list, refreshed on each layout pass; it stays 0 until the first
     * layout, and the offset math in onScroll then gives no image offset.
     */
    private int rowHeightLvSelected = 0;

    /**
     * Height of the image list, refreshed on each layout pass; it scales the image offset in
     * onScroll.
     */
    private int imageHeight = 0;

    /**
     * The list the finger currently drives. It is set when a scroll starts and cleared when one
     * stops; while it is set, scroll events from the other list don't push back into it, so the
     * two lists don't drive each other in a loop.
     */
    private ListView manualScrolledMasterLV = null;

    /**
     * The system re-creates the fragment with this constructor (after a rotation or a process
     * restore); onCreate then reads the trend and its products from the arguments.
     */
    public GiftFinderListFragment() {
        super();
    }

    /**
     * The values are kept in the arguments, so that a re-created fragment has them too.
     */
    public GiftFinderListFragment(final Tendance tendance, final List<Produit> produits, ProduitsMEADatas produitsMEADatas) {
        super();
        this.tendance = tendance;
        Bundle args = new Bundle();
        args.putSerializable("TENDANCE", tendance);
        args.putSerializable("PRODUITS", new ArrayList<>(produits));
        args.putSerializable("PRODUIT_MEA", produitsMEADatas);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once: a page that the pager adds again keeps its lengthened list.
        if (this.produits != null) {
            return;
        }
        Bundle args = getArguments();
        this.tendance = (Tendance) args.getSerializable("TENDANCE");
        this.produits = (List<Produit>) args.getSerializable("PRODUITS");
        this.produitsMEADatas = (ProduitsMEADatas) args.getSerializable("PRODUIT_MEA");
        // Short lists get more repeats so the lists stay long: 2 products give a factor of 6 (12
        // rows) and 4 products give 2 (8 rows); five or more keep the default 3.
        if (this.produits.size() < 5) {
            this.listSizeFactor = (5 - this.produits.size()) * 2;
        }
    }

    @Override
    public String getPagerTitle(Context context) {
        return tendance != null ? tendance.getLibelle() : getString(R.string.menu_giftFinder);
    }

    @Override
    protected void afterSetContentView() {
        _imgLv = (ListView) findViewById(R.id.gift_img_lv);
        _selectedLv = (ListView) findViewById(R.id.gift_selected_lv);
        final ListView _lv = (ListView) findViewById(R.id.gift_lv);

        //Pour la taille exact d'une ligne
        ViewTreeObserver vto = _selectedLv.getViewTreeObserver();
        // The listener is never removed, so the value follows every later layout and not just the
        // first.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                rowHeightLvSelected = _selectedLv.getHeight();
            }

        });

        //Pour la taille exact de l'image
        ViewTreeObserver vtoImg = _imgLv.getViewTreeObserver();
        vtoImg.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                imageHeight = _imgLv.getHeight();
            }

        });

        // Moves are consumed so the image list can't be dragged and only moves when a scroll
        // listener positions it. Down and up events still pass, so taps reach its item click
        // listener.
        _imgLv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Ignore ListView's reception capability
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                else
                    return false;
            }
        });

        _selectedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                clickOnProduct(postion);
            }

        });
        _imgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                clickOnProduct(postion);
            }

        });

        // getItem divides the stretched count by the factor to get the real size, then wraps: with
        // 4 products and a factor of 3 there are 12 rows, and row 9 shows product 9 % 4 = 1.
        _imgLv.setAdapter(new ListBaseAdapter<GiftImgItemView, Produit>(produits) {

            @Override
            public GiftImgItemView buildElementView(Context ctx) {
                return new GiftImgItemView(ctx);
            }

            @Override
            public int getCount() {
                return super.getCount() * listSizeFactor;
            }

            @Override
            public Produit getItem(int i) {
                return super.getItem(i % (this.getCount() / listSizeFactor));
            }
        });
        _selectedLv.setAdapter(new ListBaseAdapter<GiftItemView, Produit>(produits) {

            @Override
            public GiftItemView buildElementView(Context ctx) {
                return new GiftItemView(ctx, true);
            }

            @Override
            public int getCount() {
                return super.getCount() * listSizeFactor;
            }

            @Override
            public Produit getItem(int i) {
                return super.getItem(i % (this.getCount() / listSizeFactor));
            }
        });
        // This list shows the product after the one on the same row: with 4 products, row 0 shows
        // product 1 and row 3 wraps to product 0.
        _lv.setAdapter(new ListBaseAdapter<GiftItemView, Produit>(produits) {

            @Override
            public GiftItemView buildElementView(Context ctx) {
                return new GiftItemView(ctx, false);
            }

            @Override
            public int getCount() {
                return super.getCount() * listSizeFactor;
            }

            @Override
            public Produit getItem(int i) {
                return super.getItem((i + 1) % (this.getCount() / listSizeFactor));
            }
        });

        // Each list gets its own listener with its own loadingView flag, but both share
        // manualScrolledMasterLV. The image list gets no listener because it only follows the
        // other two.
        _selectedLv.setOnScrollListener(new GiftScrollListener(_selectedLv, _lv, _imgLv, produits));
        _lv.setOnScrollListener(new GiftScrollListener(_selectedLv, _lv, _imgLv, produits));

    }

    /**
     * Row positions run past the product count, so the modulo maps a repeated row back to its
     * product: with 3 products, row 7 is product 1. The image adapter is then asked for this
     * reduced index.
     */
    private void clickOnProduct(int position) {
        int pos = position % produits.size();

        Bundle params = new Bundle();
        params.putString("Id", produits.get(pos).getIdProduit());
        params.putString("Name", produits.get(pos).getNomProduit());
        params.putString("Price", produits.get(pos).getPrix());
        params.putString("Brand", produits.get(pos).getNomBoutique());
        params.putString("Category", produits.get(pos).getTendance());
        Utils.logEvent(getActivity(), "Gift Finder / Click Produit", params);

        Produit p = (Produit) _imgLv.getAdapter().getItem(pos);
        URContainerFragment f = new GiftFinderProductFragment();
        Bundle args = new Bundle();
        args.putSerializable("PRODUIT", p);
        args.putSerializable("PRODUIT_MEA", produitsMEADatas);
        f.setArguments(args);
        ((ContainerActivity) getActivity()).changeMainFragment(f, true);
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_giftfinderlist;
    }

    /**
     * Called when a scroll stops, so the next scroll can pick a new driving list.
     */
    private void resetManualScrolledLV() {
        manualScrolledMasterLV = null;
    }


    @Override
    protected String getAnalyticsActivityName() {
        return "Gift Finder Liste Produits";
    }

    /**
     * Handles scroll events from the selected or the choice list. When a scroll stops, all three
     * lists snap to the first visible row; while a scroll runs, the moved list's position is
     * copied to the other list and a scaled position to the image list.
     */
    private class GiftScrollListener implements AbsListView.OnScrollListener {

        private ListView lvImages;

        private ListView lvSelected;

        private ListView lvChoices;

        private List<Produit> produits = null;

        /**
         * While true, onScroll does nothing. This holds at first and right after a snap, so the
         * scroll events raised by setSelectionFromTop aren't copied back. The next touch scroll or
         * fling clears it.
         */
        private boolean loadingView = true;

        public GiftScrollListener(final ListView lvSelected, final ListView lvChoices, final ListView lvImages, final List<Produit> produits) {
            this.lvImages = lvImages;
            this.lvSelected = lvSelected;
            this.lvChoices = lvChoices;
            this.produits = produits;
        }

        @Override
        public void onScrollStateChanged(final AbsListView lv, final int scrollState) {

            // Any state other than idle, either a touch scroll or a fling, re-enables onScroll.
            if (loadingView && scrollState > 0) {
                loadingView = false;
            }
            if (scrollState == 0) {
                //Dès qu'on a fini de scroller, plus de liste maître
                if (lv == lvSelected) {
                    resetManualScrolledLV();
                } else if (lv == lvChoices) {
                    resetManualScrolledLV();
                }

                ListView lvTmp;
                if (lv == lvSelected) {
                    lvTmp = lvSelected;
                } else {
                    lvTmp = lvChoices;
                }

                // top holds the first row's bottom; without a first child, it holds the second
                // row's top. A non-zero value snaps all three lists to the first visible row at
                // offset 0.
                int index = lvTmp.getFirstVisiblePosition();
                int top = 0;
                View v = lvTmp.getChildAt(0);
                if (v == null) {
                    top = 0;
                } else {
                    top = v.getBottom();
                }
                //Si v est vide on prend le top de la ligne suivante
                if (v == null) {
                    v = lvTmp.getChildAt(1);
                    if (v == null) {
                        top = 0;
                    } else {
                        top = v.getTop();
                    }
                }

                //Quand ça change on aligne les trois listes
                if (top != 0) {
                    lvImages.setSelectionFromTop(index, 0);
                    lvSelected.setSelectionFromTop(index, 0);
                    lvChoices.setSelectionFromTop(index, 0);
                    // A snap sets the guard again, so the scroll events caused by these
                    // setSelectionFromTop calls don't feed back through onScroll.
                    loadingView = true;
                } else {
                    loadingView = false;
                }

                return;
            } else {
                // The first list to start scrolling becomes the driver; a list set moving while
                // the other already drives is not promoted.
                if (lv == lvChoices) {
                    if (manualScrolledMasterLV != lvSelected) {
                        manualScrolledMasterLV = lvChoices;
                    }
                } else if (lv == lvSelected) {
                    if (manualScrolledMasterLV != lvChoices) {
                        manualScrolledMasterLV = lvSelected;
                    }
                }
            }
        }

        @Override
        public void onScroll(final AbsListView lv, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            int i;
            if (!this.loadingView) {

                int index = lv.getFirstVisiblePosition();
                View v = lv.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();

                //Si c'est une ligne qui bouge on force le mouvement de l'autre
                if (lv == lvChoices) {
                    if (manualScrolledMasterLV != lvSelected) {
                        lvSelected.setSelectionFromTop(index, top);
                    }
                } else if (lv == lvSelected) {
                    if (manualScrolledMasterLV != lvChoices) {
                        lvChoices.setSelectionFromTop(index, top);
                    }
                }

                // The image offset scales the row offset by the ratio of the two list heights,
                // using integer division: a top of -50, a selected height of 200 and an image
                // height of 400 give -100.
                i = (rowHeightLvSelected == 0) ? 0 : (imageHeight * top) / rowHeightLvSelected;
                lvImages.setSelectionFromTop(index, i);

                //si on approche de la fin de la liste, on l'agrandit
                if (lvChoices.getLastVisiblePosition() + 1 >= produits.size() * (listSizeFactor - 1)) {
                    listSizeFactor++;
                    ((BaseAdapter) lvImages.getAdapter()).notifyDataSetChanged();
                    ((BaseAdapter) lvSelected.getAdapter()).notifyDataSetChanged();
                    ((BaseAdapter) lvChoices.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }
}
