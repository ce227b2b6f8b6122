package configuration;

/**
 * What a transport.api.ConfigProvider produces; declares no members.
 */
public interface Configuration {
}
