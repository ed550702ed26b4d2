package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil instantiates. The data-binding compiler would generate it;
 * the layouts are written already processed, so it is written here. The app's mapper brings in the
 * base adapters' and the common module's mappers through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.cyvarel.cast.DataBinderMapperImpl());
  }
}
