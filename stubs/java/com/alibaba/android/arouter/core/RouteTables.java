// Addition to ARouter 1.5.2 (com.alibaba.android.arouter, served): loads the kapt-generated route
// tables into Warehouse, as ARouter's Gradle plugin (arouter-register) does; ARouter.init's dex scan
// finds nothing on a JVM. Harmless on a device, where the scan finds the same tables again.
package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

public final class RouteTables {
    private static final String PREFIX = "com.alibaba.android.arouter.routes.ARouter$$";

    private RouteTables() {
    }

    /** modules: AROUTER_MODULE_NAME values; "arouterapi" = ARouter's own tables. Call before ARouter.init. */
    public static synchronized void register(String... modules) {
        for (String module : modules) {
            IRouteRoot root = create(PREFIX + "Root$$" + module);
            if (root != null) root.loadInto(Warehouse.groupsIndex);
            IProviderGroup providers = create(PREFIX + "Providers$$" + module);
            if (providers != null) providers.loadInto(Warehouse.providersIndex);
            IInterceptorGroup interceptors = create(PREFIX + "Interceptors$$" + module);
            if (interceptors != null) interceptors.loadInto(Warehouse.interceptorsIndex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getConstructor().newInstance();
        } catch (ClassNotFoundException absent) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
