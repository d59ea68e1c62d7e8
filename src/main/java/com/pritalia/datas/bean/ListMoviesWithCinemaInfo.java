/*
 * Pairs a cinema's store details with its list of movies in one WSBean.
 */
package com.pritalia.datas.bean;

import java.util.List;

public class ListMoviesWithCinemaInfo extends WSBean {

	private Store cinemaInfos;
	private List<Movie> movies;

	/**
	 * Stores both references as given; the list is not copied.
	 */
	public ListMoviesWithCinemaInfo(Store storeDetailsVO, List<Movie> movies) {
		cinemaInfos = storeDetailsVO;
		this.movies = movies;
	}

	public Store getCinemaInfos() {
		return cinemaInfos;
	}

	public void setCinemaInfos(Store cinemaInfos) {
		this.cinemaInfos = cinemaInfos;
	}

	public List<Movie> getMovies() {
		return movies;
	}

	public void setMovies(List<Movie> movies) {
		this.movies = movies;
	}
}
