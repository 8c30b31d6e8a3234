package np.ua.awis_mobile;

/**
 * This class was automatically generated to help Data Binding find layout variations.
 */
public class DataBindingTriggerClass {
}
