package com.lanveria.net;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner whose sandbox does not load org.apache.http.* itself. android-all ships 15 stale
 * org.apache.http classes and the sandbox class loader prefers android-all's copy, which breaks HttpClient 4.5
 * (NoSuchFieldError INSTANCE in HttpClients.createDefault(), NoSuchMethodError in HttpConnectionParams,
 * IncompatibleClassChangeError on DefaultHttpClient's https scheme; plain http happens to work). With this, those classes come from the normal
 * test classpath (httpclient/httpcore jars, which the pom lists before android-all).
 *
 * Robolectric caches sandboxes by InstrumentationConfiguration.equals(), which ignores packagesToNotAcquire
 * but compares classesToNotAcquire. The extra doNotAcquireClass() gives this runner its own sandbox, so test
 * classes still on the stock RobolectricTestRunner can't hand it theirs (or vice versa) depending on run order.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.HttpEntity")   // makes the sandbox cache key distinct
                .build();
    }
}
