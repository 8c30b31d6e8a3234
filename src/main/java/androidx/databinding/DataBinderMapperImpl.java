package androidx.databinding;

/**
 * Generated per app by data binding: the mapper DataBindingUtil loads by name. It starts from the
 * app's own mapper (np.ua.awis_mobile.DataBinderMapperImpl), which chains the createewmodule
 * mapper and, through it, the binding adapters.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new np.ua.awis_mobile.DataBinderMapperImpl());
  }
}
