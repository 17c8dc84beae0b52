package json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Mappeurs Jackson partagés de l'application : les propriétés inconnues sont ignorées, les dates
 * s'écrivent en ISO-8601.
 */
public final class JsonMapperProvider {

    private static final ObjectMapper mapper = newMapper();
    private static final ObjectMapper writerMapper = newMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private JsonMapperProvider() {
    }

    public static ObjectMapper newMapper() {
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    }

    public static ObjectMapper getMapper() {
        return mapper;
    }

    public static ObjectMapper getObjectMapper() {
        return mapper;
    }

    public static ObjectMapper getDefaultMapper() {
        return mapper;
    }

    public static ObjectMapper getReaderMapper() {
        return mapper;
    }

    public static ObjectMapper sharedMapper() {
        return mapper;
    }

    /**
     * Mappeur d'écriture : les valeurs nulles ne sont pas écrites.
     */
    public static ObjectMapper getWriterMapper() {
        return writerMapper;
    }

    public static ObjectMapper getSerializingMapper() {
        return writerMapper;
    }

    /**
     * @return le JSON de l'objet, null si l'objet ne se sérialise pas
     */
    public static String serialize(Object p_value) {
        try {
            return mapper.writeValueAsString(p_value);
        } catch (JsonProcessingException e) {
            return null;
        }
    }
}
