/*
 * Holds the datasets for a news screen: news, restaurants, movies and parkings. setArgs takes
 * loosely typed results and stores each one in the matching field by inspecting its runtime type.
 */
package com.pritalia.datas.bean;

import com.pritalia.helper.Utils;

import java.util.List;

public class NewsWSBean {

    private ListWithCategoryResult<News> news;
    private ListWithCategoryResult<Restaurant> restaurants;
    private ListMoviesWithCinemaInfo movies;
    private List<Parking> parkings;

    public ListWithCategoryResult<News> getNews() {
        return news;
    }

    public void setNews(ListWithCategoryResult<News> news) {
        this.news = news;
    }

    public ListWithCategoryResult<Restaurant> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(ListWithCategoryResult<Restaurant> restaurants) {
        this.restaurants = restaurants;
    }

    public ListMoviesWithCinemaInfo getMovies() {
        return movies;
    }

    public void setMovies(ListMoviesWithCinemaInfo movies) {
        this.movies = movies;
    }

    public List<Parking> getParkings() {
        return parkings;
    }

    public void setParkings(List<Parking> parkings) {
        this.parkings = parkings;
    }

    /**
     * Null arguments match no branch and are skipped. A later argument of the same kind overwrites
     * an earlier one.
     */
    public void setArgs(Object... args) {
        for (Object arg : args) {
            if (arg != null && arg instanceof  ListWithCategoryResult) {
                // Only the first item decides whether the result is news or restaurants. Lists
                // rejected by Utils.isNotEmptyList, and other item types, leave the fields
                // unchanged.
                if (Utils.isNotEmptyList(((ListWithCategoryResult) arg).getItems())) {
                    if (((ListWithCategoryResult) arg).getItems().get(0) instanceof News) {
                        news = (ListWithCategoryResult<News>) arg;
                    } else if (((ListWithCategoryResult) arg).getItems().get(0) instanceof Restaurant) {
                        restaurants = (ListWithCategoryResult<Restaurant>) arg;
                    }
                }
            } else if (arg instanceof ListMoviesWithCinemaInfo) {
                movies = (ListMoviesWithCinemaInfo) arg;
            } else if (arg instanceof List) {
                parkings = (List<Parking>) arg;
            }
        }
    }
}
