package unnamed;

// Keys of the stored settings
public interface StringConstants2 {
    String firstStringConstant = "first_string_constant";
}
