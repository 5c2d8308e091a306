/*
 * Holds movie subjects, each with an id, title, year, genres, average rating, cast and director
 * names and a small image URL. The extra data sits in nested beans. Setters exist only for id,
 * title, rating and images, so those fields can be set by hand when a subject is built outside
 * parsing. The remaining fields have getters only.
 */
package com.lanlemex.bbs.leyuapp.movie;

import java.util.List;

/**
 * A Douban movie list (in_theaters, coming_soon, top250); MovieSearchActivity also fills subjects
 * itself from the search page.
 */
public class DoubanMovieList {
    /**
     * Stays null when nothing fills it, so callers get null rather than an empty list.
     */
    private List<SubjectsBean> subjects;

    public List<SubjectsBean> getSubjects() {
        return subjects;
    }

    public static class SubjectsBean {
        private String id;
        private String title;
        private String year;
        /**
         * May be null when absent. No empty list is substituted.
         */
        private List<String> genres;
        private RatingBean rating;
        /**
         * Each cast entry keeps only a name.
         */
        private List<CastsBean> casts;
        private List<DirectorsBean> directors;
        private ImagesBean images;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getYear() {
            return year;
        }

        public List<String> getGenres() {
            return genres;
        }

        public RatingBean getRating() {
            return rating;
        }

        public void setRating(RatingBean rating) {
            this.rating = rating;
        }

        public List<CastsBean> getCasts() {
            return casts;
        }

        public List<DirectorsBean> getDirectors() {
            return directors;
        }

        public ImagesBean getImages() {
            return images;
        }

        public void setImages(ImagesBean images) {
            this.images = images;
        }

        public static class RatingBean {
            /**
             * A double, so averages such as 8.7 keep their fraction. It stays 0.0 when not set.
             */
            private double average;

            public double getAverage() {
                return average;
            }

            public void setAverage(double average) {
                this.average = average;
            }
        }

        public static class ImagesBean {
            /**
             * Only the small image URL is held here.
             */
            private String small;

            public String getSmall() {
                return small;
            }

            public void setSmall(String small) {
                this.small = small;
            }
        }

        public static class CastsBean {
            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * Same single-name shape as CastsBean, kept as a separate type for directors.
         */
        public static class DirectorsBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
