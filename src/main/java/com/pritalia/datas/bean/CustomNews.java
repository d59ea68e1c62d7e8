/*
 * A News item that may also carry restaurants, movies, parkings, an event start time and a contact
 * request. Equality and hashing extend the News versions with the category, content, visual and
 * publication date. The attached lists, event time and contact request take no part in either.
 */
package com.pritalia.datas.bean;

import java.util.Date;
import java.util.List;

public class CustomNews extends News { 
	private List<Restaurant> restaurants;
	private List<Movie> movies;
	private List<Parking> parkings;
	private Date eventFrom;
	private ContactRequest contactRequest;

	
	public CustomNews(String id) {
		super(id);
	}

	public List<Restaurant> getRestaurants() {
		return restaurants;
	}

	public void setRestaurants(List<Restaurant> restaurants) {
		this.restaurants = restaurants;
	}

	public List<Movie> getMovies() {
		return movies;
	}

	public void setMovies(List<Movie> movies) {
		this.movies = movies;
	}

	public List<Parking> getParkings() {
		return parkings;
	}

	public void setParkings(List<Parking> parkings) {
		this.parkings = parkings;
	}

	public Date getEventFrom() {
		return eventFrom;
	}

	public void setEventFrom(Date eventFrom) {
		this.eventFrom = eventFrom;
	}

	public ContactRequest getContactRequest() {
		return contactRequest;
	}

	public void setContactRequest(ContactRequest contactRequest) {
		this.contactRequest = contactRequest;
	}

	/**
	 * After the News check passes, compares category, content, visual and publicationDate,
	 * treating two nulls as equal. Restaurants, movies, parkings, eventFrom and contactRequest are
	 * not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		News news = (News) o;

		if (category != null ? !category.equals(news.category) : news.category != null) return false;
		if (content != null ? !content.equals(news.content) : news.content != null) return false;
		if (visual != null ? !visual.equals(news.visual) : news.visual != null) return false;
		if (publicationDate != null ? !publicationDate.equals(news.publicationDate) : news.publicationDate != null)
			return false;

		return true;
	}

	/**
	 * Builds on the News hash with the same four fields that equals compares, multiplying by 31 at
	 * each step, so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (category != null ? category.hashCode() : 0);
		result = 31 * result + (content != null ? content.hashCode() : 0);
		result = 31 * result + (visual != null ? visual.hashCode() : 0);
		result = 31 * result + (publicationDate != null ? publicationDate.hashCode() : 0);
		return result;
	}
}
