package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name. The data-binding build step generates it per app;
 * it hands over to the app's own mapper, which chains its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new np.ua.awis_mobile.DataBinderMapperImpl());
  }
}
