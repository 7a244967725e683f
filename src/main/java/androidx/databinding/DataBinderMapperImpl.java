/*
 * DataBindingUtil's static initializer instantiates this class; the data binding compiler
 * normally generates it. It merges the app's mapper, whose collectDependencies brings in the
 * mappers of the libraries.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.talritro.DataBinderMapperImpl());
  }
}
