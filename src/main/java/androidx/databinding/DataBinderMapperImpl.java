package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name (a Gradle build generates it): it hands every
 * layout on to the app's mapper, which brings in the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.galridex.learn.reader.DataBinderMapperImpl());
  }
}
