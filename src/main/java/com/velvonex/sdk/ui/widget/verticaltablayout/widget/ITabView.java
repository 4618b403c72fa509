package com.velvonex.sdk.ui.widget.verticaltablayout.widget;

import android.graphics.Color;
import android.view.ViewGroup;

/**
 * One tab of a VerticalTabLayout, plus the descriptions a TabAdapter hands out for it.
 */
public interface ITabView {

    /**
     * Shows the selected (true) or the normal (false) icon and title colour.
     */
    void setChecked(boolean checked);

    /**
     * Icon drawn left of the title: a resource for each state, its size in px and the gap to the
     * title in px.
     */
    class TabIcon {
        private int selectedIcon;
        private int normalIcon;
        private int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int iconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int iconMargin;

        private TabIcon() {
        }

        public int getSelectedIcon() {
            return selectedIcon;
        }

        public int getNormalIcon() {
            return normalIcon;
        }

        public int getIconWidth() {
            return iconWidth;
        }

        public int getIconHeight() {
            return iconHeight;
        }

        public int getIconMargin() {
            return iconMargin;
        }

        public static class Builder {
            private final TabIcon tabIcon = new TabIcon();

            public Builder setIcon(int selectedIcon, int normalIcon) {
                tabIcon.selectedIcon = selectedIcon;
                tabIcon.normalIcon = normalIcon;
                return this;
            }

            public Builder setIconSize(int width, int height) {
                tabIcon.iconWidth = width;
                tabIcon.iconHeight = height;
                return this;
            }

            public Builder setIconMargin(int margin) {
                tabIcon.iconMargin = margin;
                return this;
            }

            public TabIcon build() {
                return tabIcon;
            }
        }
    }

    /**
     * Title text with its colour for each state and its size in sp.
     */
    class TabTitle {
        private String content = "";
        private int normalColor = Color.GRAY;
        private int selectedColor = Color.BLACK;
        private int textSize = 14;

        private TabTitle() {
        }

        public String getContent() {
            return content;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public int getTextSize() {
            return textSize;
        }

        public static class Builder {
            private final TabTitle tabTitle = new TabTitle();

            public Builder setContent(String content) {
                tabTitle.content = content;
                return this;
            }

            /**
             * The normal colour first, then the selected one (UserCenterActivity passes
             * velvonex_white, then velvonex_tab_title_select).
             */
            public Builder setTextColor(int normalColor, int selectedColor) {
                tabTitle.normalColor = normalColor;
                tabTitle.selectedColor = selectedColor;
                return this;
            }

            public Builder setTextSize(int sp) {
                tabTitle.textSize = sp;
                return this;
            }

            public TabTitle build() {
                return tabTitle;
            }
        }
    }

    /**
     * Badge of a tab. The user centre shows none (its TabAdapter returns null), so a tab draws no
     * badge.
     */
    class TabBadge {
    }
}
