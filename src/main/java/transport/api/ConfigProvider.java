package transport.api;

import configuration.Configuration;

/**
 * Contract for components that provide a configuration.
 */
public interface ConfigProvider {

    /**
     * Produces the configuration.
     *
     * @return configuration
     */
    Configuration provide();
}
