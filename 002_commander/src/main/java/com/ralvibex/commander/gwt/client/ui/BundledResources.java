/*
 * GWT client bundle holding the UI's images and stylesheet. It extends SimplePager.Resources, so
 * the same instance can also be given to a SimplePager. INSTANCE is created by GWT.create, and
 * each accessor returns the file named in its Source annotation.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.SimplePager;

import org.jetbrains.annotations.NotNull;

public interface BundledResources extends SimplePager.Resources {
    BundledResources INSTANCE = GWT.create(BundledResources.class);
    
    @ClientBundle.Source("images/EC_spinner_large.gif")
    @NotNull
    ImageResource loadingImageLarge();

    @ImageResource.ImageOptions(repeatStyle=ImageResource.RepeatStyle.Horizontal)
    @ClientBundle.Source("images/bg_listviewheader.gif")
    @NotNull
    ImageResource listViewHeader();

    @ClientBundle.Source("styles/BundledResources.css")
    @NotNull
    BundledStyles css();

    @ClientBundle.Source("images/helpIcon.png")
    @NotNull
    ImageResource helpIconSmall();
}
