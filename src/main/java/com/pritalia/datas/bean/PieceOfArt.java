/*
 * Read-only holder of an art piece's texts, artist details, media and audio tracks. Pieces sort by
 * their order string, compared as numbers when both parse.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A piece of the centre's art trail; alertName is the geofence alert that announces it. Sorted
 * by order.
 */
public class PieceOfArt extends WSVisioBean implements Comparable<PieceOfArt> {

	private String alertName;
	private String artistBirthplace;
	private String artistContent;
	private String artistDistinction;
	private String artistName;
	private String artistPicture;
	private String content;
	private String header;
	private String shareUrl;
	private String title;
	private String video;
	/**
	 * Kept as text, and compareTo parses it on each comparison.
	 */
	private String order;
	private List<String> images;
	private List<Audio> audios;

	/**
	 * One audio track: its language and its file URL.
	 */
	public static class Audio implements Serializable {
		private String language;
		private String url;

		public String getLanguage() {
			return language;
		}

		public String getUrl() {
			return url;
		}
	}

	public String getAlertName() {
		return alertName;
	}

	public String getArtistBirthplace() {
		return artistBirthplace;
	}

	public String getArtistContent() {
		return artistContent;
	}

	public String getArtistDistinction() {
		return artistDistinction;
	}

	public String getArtistName() {
		return artistName;
	}

	public String getArtistPicture() {
		return artistPicture;
	}

	public String getContent() {
		return content;
	}

	public String getHeader() {
		return header;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getVideo() {
		return video;
	}

	public String getOrder() {
		return order;
	}

	public List<String> getImages() {
		return images;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	@Override
	public int compareTo(PieceOfArt o) {
		try {
			// Numeric when both parse, e.g. "2" before "10", where text order would put "10"
			// first.
			return Integer.valueOf(order).compareTo(Integer.valueOf(o.order));
		} catch (NumberFormatException e) {
			// A null or non-numeric order makes Integer.valueOf throw NumberFormatException, and
			// the pair is then compared as text, with null as "null".
			return String.valueOf(order).compareTo(String.valueOf(o.order));
		}
	}
}
