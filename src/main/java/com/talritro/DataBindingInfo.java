/*
 * Empty class that only carries the BindingBuildInfo annotation for data binding.
 */
package com.talritro;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {
}
