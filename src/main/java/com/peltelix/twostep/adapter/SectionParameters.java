/*
 * Holds a Section's layout ids as read-only values, made through Builder. The item layout is
 * required by the Builder's constructor, while the header and footer stay 0 unless they are set,
 * and Section reads 0 as absent.
 */
package com.peltelix.twostep.adapter;

/** The layouts of a Section: its items', and its header's and footer's if it has them (0 if not). */
public class SectionParameters {

    final int itemLayout;
    final int headerLayout;
    final int footerLayout;

    private SectionParameters(Builder builder) {
        this.itemLayout = builder.itemLayout;
        this.headerLayout = builder.headerLayout;
        this.footerLayout = builder.footerLayout;
    }

    public static class Builder {
        private final int itemLayout;
        private int headerLayout;
        private int footerLayout;

        public Builder(int itemLayout) {
            this.itemLayout = itemLayout;
        }

        /**
         * Passing 0 leaves the section without a header, since Section only checks for a non-zero
         * id.
         */
        public Builder headerLayout(int headerLayout) {
            this.headerLayout = headerLayout;
            return this;
        }

        public Builder footerLayout(int footerLayout) {
            this.footerLayout = footerLayout;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
