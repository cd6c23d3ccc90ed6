/*
 * Holds the tab list by reference; TabItem pairs a title with a count and compares by value.
 */
package com.lorrera.recruit.view.adapater;

import java.util.List;

/** The job tabs of the home page's TabIndicator: a title and a red-dot count each. */
public class TabAdapter {

    private List<TabItem> items;

    public TabAdapter(List<TabItem> items) {
        this.items = items;
    }

    public List<TabItem> getItems() {
        return items;
    }

    public void setItems(List<TabItem> items) {
        this.items = items;
    }

    public static class TabItem {
        private final String title;
        private final int redText;

        public TabItem(String title, int redText) {
            this.title = title;
            this.redText = redText;
        }

        public String getTitle() {
            return title;
        }

        public int getRedText() {
            return redText;
        }

        /**
         * Equal when both the count and the title match, with two null titles counting as equal;
         * for example, ("Jobs", 2) equals ("Jobs", 2) but not ("Jobs", 3).
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TabItem)) {
                return false;
            }
            TabItem other = (TabItem) o;
            return redText == other.redText && (title == null ? other.title == null : title.equals(other.title));
        }

        @Override
        public int hashCode() {
            return (title == null ? 0 : title.hashCode()) * 31 + redText;
        }
    }
}
