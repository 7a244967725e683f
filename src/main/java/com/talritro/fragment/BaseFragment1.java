/*
 * Base of the photo-taking fragments (BasePhotoFragment and the face-show feed built on it): the
 * same context, setupViews call, progress dialog and toast as every other fragment.
 */
package com.talritro.fragment;

public abstract class BaseFragment1 extends BaseFragment {
}
