/*
 * Row model whose final type depends on the constructor used. A movie row gets type 1 and a null
 * title; a title row gets type 0 and a null movie. Callers therefore switch on getType before
 * reading either.
 */
package com.pritalia.ui.bean;

import com.pritalia.datas.bean.Movie;

/**
 * One row of the movie list: a section title (type 0) or a movie (type 1).
 */
public class MovieRowBean {

    private final int type;
    private Movie movie;
    private String title;

    public MovieRowBean(Movie movie) {
        this.type = 1;
        this.movie = movie;
    }

    public MovieRowBean(String title) {
        this.type = 0;
        this.title = title;
    }

    public Movie getMovie() {
        return movie;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
