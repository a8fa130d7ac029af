package com.syrimex.market.model;

/**
 * One Category per home screen section; unset sections stay null.
 */
public final class HomeLayout {

    public Category home;

    public Category games;

    public Category apps;

    public Category topics;

    public Category rankings;

    public Category editorPicks;

    public Category banners;
}
