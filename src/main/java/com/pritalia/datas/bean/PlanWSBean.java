/*
 * Holds the datasets for a map or plan screen: stores, restaurants, services, news, offers and
 * pieces of art. setArgs takes loosely typed results and stores each one in its field based on the
 * runtime type of its first element.
 */
package com.pritalia.datas.bean;

import com.pritalia.helper.Utils;

import java.util.List;

public class PlanWSBean {

    private ListWithCategoryResult<Store> stores;
    private ListWithCategoryResult<Restaurant> restaurants;
    private ListWithCategoryResult<Service> services;
    private ListWithCategoryResult<News> news;
    private List<Offer> offers;
    private List<PieceOfArt> piecesOfArt;

    public ListWithCategoryResult<Store> getStores() {
        return stores;
    }

    public void setStores(ListWithCategoryResult<Store> stores) {
        this.stores = stores;
    }

    public ListWithCategoryResult<Restaurant> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(ListWithCategoryResult<Restaurant> restaurants) {
        this.restaurants = restaurants;
    }

    public ListWithCategoryResult<Service> getServices() {
        return services;
    }

    public void setServices(ListWithCategoryResult<Service> services) {
        this.services = services;
    }

    public ListWithCategoryResult<News> getNews() {
        return news;
    }

    public void setNews(ListWithCategoryResult<News> news) {
        this.news = news;
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    public List<PieceOfArt> getPiecesOfArt() {
        return piecesOfArt;
    }

    public void setPiecesOfArt(List<PieceOfArt> piecesOfArt) {
        this.piecesOfArt = piecesOfArt;
    }

    /**
     * Null arguments match no branch and are skipped. A later argument of the same kind overwrites
     * an earlier one.
     */
    public void setArgs(Object... args) {
        for (Object arg : args) {
            if (arg instanceof  ListWithCategoryResult) {
                // Checks run in the order Restaurant, Store, Service, News, and the first match
                // wins. An item whose class extends a later type is therefore caught by the
                // earlier check. Lists rejected by Utils.isNotEmptyList leave the fields
                // unchanged.
                if (Utils.isNotEmptyList(((ListWithCategoryResult) arg).getItems())) {
                    if (((ListWithCategoryResult) arg).getItems().get(0) instanceof Restaurant) {
                        restaurants = (ListWithCategoryResult<Restaurant>) arg;
                    } else if (((ListWithCategoryResult) arg).getItems().get(0) instanceof Store) {
                        stores = (ListWithCategoryResult<Store>) arg;
                    } else if (((ListWithCategoryResult) arg).getItems().get(0) instanceof Service) {
                        services = (ListWithCategoryResult<Service>) arg;
                    } else if (((ListWithCategoryResult) arg).getItems().get(0) instanceof News) {
                        news = (ListWithCategoryResult<News>) arg;
                    }
                }
            } else if (arg instanceof List) {
                // Unlike NewsWSBean, plain lists are stored only when their first element is a
                // PieceOfArt or an Offer. Empty lists and lists of other types are ignored.
                if (Utils.isNotEmptyList((List) arg)) {
                    if (((List) arg).get(0) instanceof PieceOfArt) {
                        piecesOfArt = (List<PieceOfArt>) arg;
                    } else if (((List) arg).get(0) instanceof Offer) {
                        offers = (List<Offer>) arg;
                    }
                }
            }
        }
    }
}
