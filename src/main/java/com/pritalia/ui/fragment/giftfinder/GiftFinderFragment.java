/*
 * Gift Finder search form: the user toggles man, woman and child target buttons and budget
 * buttons, then searches. The screen shows a loader, wires the click listeners, and asks Datas for
 * the MEA product data. The callback stores that data, fills the labels from its message map,
 * hides the child button if asked, and builds one budget button per Budget before removing the
 * loader. Every selection is kept only in each view's selected flag. The search reads those flags,
 * filters the stored data into a trend-to-products map and opens GiftFinderContainerFragment with
 * that map and the data as arguments.
 */
package com.pritalia.ui.fragment.giftfinder;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.Datas;
import com.pritalia.datas.bean.Budget;
import com.pritalia.datas.bean.Produit;
import com.pritalia.datas.bean.ProduitsMEADatas;
import com.pritalia.datas.bean.Tendance;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.ui.activity.ContainerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class pour Gift Finder (recherche les produits en fonction des critères)
 * 
 * 
 */
public class GiftFinderFragment extends AbstractGiftFinderFragment {



	private ImageButton btnMan = null;
	private ImageButton btnWoman = null;
	private ImageButton btnChild = null;
	private LinearLayout budgetLL = null;
	/**
	 * Stays null until the data callback builds the budget buttons; the search handler allows for
	 * that.
	 */
	private List<Button> btnsBudget = null;
	private Button btnSearch = null;
	/**
	 * Prompt shown while no target is chosen; it only comes back when the child button is hidden.
	 */
	private TextView questionMark = null;

	@Override
	protected String getAnalyticsName() {
		return "Gift_finder";
	}
	
	@Override
	protected String getAnalyticsActivityName() {
		return "Gift Finder";
	}

	@Override
	protected void afterSetContentView() {

		// The loader is removed only inside the data callback, and only while the fragment is
		// added.
		showLoader();

		btnMan = (ImageButton) findViewById(R.id.gift_man_btn);
		btnWoman = (ImageButton) findViewById(R.id.gift_woman_btn);
		btnChild = (ImageButton) findViewById(R.id.gift_child_btn);
		btnSearch = (Button) findViewById(R.id.gift_search_btn);
		questionMark = (TextView) findViewById(R.id.gift_question_txt);
		budgetLL = (LinearLayout) findViewById(R.id.gift_budget_ll);

		// Evenement click sur le bouton homme
		btnMan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each target button toggles: deselecting shrinks it to 120dp and shows the off
				// image, selecting grows it to 144dp and shows the on image. At a density of 2.0,
				// 120dp is 240px.
				if (v.isSelected()) {
					v.setSelected(false);
					// The prompt returns only when the child button is hidden and the woman button
					// is not selected, which means no target is chosen.
					if (btnChild.getVisibility() == View.GONE && !btnWoman.isSelected()) {
						questionMark.setVisibility(View.VISIBLE);
					}

					ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
							.getDisplayMetrics());
					v.setLayoutParams(lp);
					((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.gift_man_off));
				} else {
					v.setSelected(true);
					questionMark.setVisibility(View.GONE);
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144, getResources()
							.getDisplayMetrics());
					v.setLayoutParams(lp);
					((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.gift_man_on));
				}
			}

		});

		// Evenement click sur le bouton femme
		btnWoman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					v.setSelected(false);
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
							.getDisplayMetrics());
					v.setLayoutParams(lp);
					((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.gift_woman_off));
					// Same rule as for the man button: the prompt returns only when nothing is
					// selected in the two-button layout.
					if (btnChild.getVisibility() == View.GONE && !btnMan.isSelected()) {
						questionMark.setVisibility(View.VISIBLE);
					}

				} else {
					v.setSelected(true);
					questionMark.setVisibility(View.GONE);
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144, getResources()
							.getDisplayMetrics());
					v.setLayoutParams(lp);
					((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.gift_woman_on));
				}
			}

		});

		// Evenement click sur le bouton enfant
		btnChild.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The child button leaves the prompt alone, since the callback already hid the
				// prompt whenever the child button stays visible.
				if (v.isSelected()) {
					v.setSelected(false);
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
							.getDisplayMetrics());
					v.setLayoutParams(lp);
					((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.gift_child_off));

				} else {
					v.setSelected(true);
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144, getResources()
							.getDisplayMetrics());
					v.setLayoutParams(lp);
					((ImageButton) v).setImageDrawable(getResources().getDrawable(R.drawable.gift_child_on));
				}
			}

		});

		// bouton rechercher
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	

				// Target codes are collected in the order child, man, woman, only for selected
				// buttons.
				List<String> cibles = new ArrayList<String>();
				if (btnChild.isSelected()) {
					cibles.add(ProduitsMEADatas.CODE_CHILD);
				}
				if (btnMan.isSelected()) {
					cibles.add(ProduitsMEADatas.CODE_MAN);
				}
				if (btnWoman.isSelected()) {
					cibles.add(ProduitsMEADatas.CODE_WOMAN);
				}
				List<String> codesBudget = new ArrayList<String>();
				if (btnsBudget != null) {
					for (Button btn : btnsBudget) {
						// Only selected buttons that carry a Budget tag add a budget code.
						if (btn.isSelected() && btn.getTag() != null) {
							Budget b = (Budget) btn.getTag();
							codesBudget.add(b.getCode());
						}
					}
				}

				// If the data never loaded, an empty map is passed on, so the results screen gets
				// no trends.
				Map<Tendance, List<Produit>> produits = new HashMap<Tendance, List<Produit>>();
				if (produitsMEADatas != null) {
					produits = produitsMEADatas.getProduitsByTendanceFilteredByCibleAndBudget(cibles, codesBudget);
				}

				// Afficher le fragment des produits trouvés
				GiftFinderContainerFragment f = new GiftFinderContainerFragment();
				Bundle args = new Bundle();
				// The map is cast to Serializable so it can go into the Bundle.
				args.putSerializable("TENDANCE_PRODUIT_MAP", (Serializable) produits);
				args.putSerializable("PRODUIT_MEA", produitsMEADatas);
				f.setArguments(args);

				((ContainerActivity) getActivity()).changeMainFragment(f, true);

			}

		});

		// Récupérer les datas produits MEA
		Datas.getInstance().loadProduitsMEA(getActivity(), new DataCallback<ProduitsMEADatas>() {

			public void dataLoaded(ProduitsMEADatas data) {

				// The load may finish after the fragment is detached; getResources on a detached
				// fragment throws IllegalStateException, so nothing is touched then.
				if (isAdded()) {

					// Null or hidden data shows the error view and builds no buttons.
					if (data != null && data.isHidden() == false) {
						produitsMEADatas = data;
						((TextView) findViewById(R.id.gift_text_titre1)).setText(produitsMEADatas.getMessagesMap()
								.get("giftfinder.filter.target1"));
						((TextView) findViewById(R.id.gift_text_titre2)).setText(produitsMEADatas.getMessagesMap()
								.get("giftfinder.filter.target2"));
						((TextView) findViewById(R.id.gift_text_budget)).setText(produitsMEADatas.getMessagesMap().get(
								"giftfinder.filter.prices"));
						btnSearch.setText(produitsMEADatas.getMessagesMap().get("giftfinder.filter.search"));

						// When children are not offered, the child button is hidden and the prompt
						// stays; otherwise the prompt is hidden at once.
						if (data.showChild() == false) {
							btnChild.setVisibility(View.GONE);
						} else {
							questionMark.setVisibility(View.GONE);
						}
						if (data.getBudgets() != null) {
							btnsBudget = new ArrayList<Button>();
							// Ajout des boutons budgets dynamiquement
							int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
							int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
							for (Budget b : data.getBudgets()) {
								// A zero width with weight 1 makes every budget button share the
								// row width equally.
								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
								llp.setMargins(margin, 0, 0, 0);

								Button btn = new Button(budgetLL.getContext());
								btn.setLayoutParams(llp);
								btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gift_selector));

								btn.setTextColor(getResources().getColorStateList(R.color.btn_gift_selector_txt));
								btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
								btn.setPadding(padding, 0, padding, 0);
								btn.setGravity(Gravity.CENTER);
								btn.setText(b.getLibelle());
								// The Budget in the tag is what the search handler reads back to
								// get its code.
								btn.setTag(b);
								// Mettre un onClickListener
								btn.setOnClickListener(new GiftOnClickListener());
								btnsBudget.add(btn);
								budgetLL.addView(btn);
							}

							// The weight sum is one more than the button count, so a slot stays
							// empty; 3 buttons give a sum of 4, and each button takes a quarter of
							// the row.
							budgetLL.setWeightSum(btnsBudget.size() + 1);
						}

					} else {
						showErrorView();
					}
					// Runs after both the success branch and the error branch.
					removeLoader();
				}
			}
		}, false);
	}

	/**
	 * Budget buttons only toggle their selected flag; the search handler reads that flag.
	 */
	private class GiftOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.isSelected()) {
				v.setSelected(false);

			} else {
				v.setSelected(true);
			}
		}

	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_giftfinder;
	}

}
