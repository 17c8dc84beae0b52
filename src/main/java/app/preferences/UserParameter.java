package app.preferences;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * classe qui sert à désérialiser les paramètres utilisateur
 */
public class UserParameter {
    /**
     * ID de paramètre
     */
    @JsonProperty("userParameterId")
    public String parameterId;
    /**
     * Type de paramètre
     */
    @JsonProperty("userParameterType")
    public int type;
    /**
     * Nom de paramètre
     */
    @JsonProperty("name")
    public String name;
    /**
     * Value du paramètre
     */
    @JsonProperty("value")
    public String value;
    /**
     * Value entier du paramètre
     */
    @JsonProperty("valueInt")
    public Integer valueInt;
    /**
     * Valeur décimale du paramètre
     */
    @JsonProperty("valueDecimal")
    public Float valueDecimal;
}
