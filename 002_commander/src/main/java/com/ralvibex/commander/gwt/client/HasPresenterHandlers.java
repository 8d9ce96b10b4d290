/*
 * Five no-argument hooks a presenter holder can forward to; LoadComponentEventImpl implements
 * them.
 */
package com.ralvibex.commander.gwt.client;

/**
 * Presenter lifecycle callbacks.
 */
public interface HasPresenterHandlers
{
    void onBind();

    void onHide();

    void onReset();

    void onReveal();

    void onUnbind();
}
