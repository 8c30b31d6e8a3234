package androidx.databinding;

/**
 * Generated per app by data binding: the mapper DataBindingUtil loads by name. It starts from the
 * createewmodule mapper, which brings in the binding adapters as a dependency; the app's own
 * mapper (np.ua.awis_mobile.DataBinderMapperImpl, which chains the module's too) is added here
 * once the app's bindings are in the build.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new ua.np.createewmodule.DataBinderMapperImpl());
  }
}
