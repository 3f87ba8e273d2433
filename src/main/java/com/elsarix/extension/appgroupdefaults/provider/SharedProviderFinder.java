/*
 * Scans the installed packages with their providers and keeps the authority of each provider whose
 * class name equals SharedProvider's. A provider joins the group by that class alone, whatever its
 * authority. Nothing is cached: each findProviders call scans again and returns a new list.
 */
package com.elsarix.extension.appgroupdefaults.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;

/**
 * Finds the SharedProvider of every installed app of the group.
 */
public class SharedProviderFinder
{
    private Context _context;

    private SharedProviderFinder( Context context )
    {
        _context = context;
    }

    /**
     * A new finder each time, holding nothing but the context.
     */
    public static SharedProviderFinder get( Context context )
    {
        return new SharedProviderFinder( context );
    }

    /**
     * The authorities of every installed SharedProvider, this app's first.
     */
    public ArrayList<String> findProviders()
    {
        ArrayList<String> r = new ArrayList<String>();
        for (PackageInfo pkg : _context.getPackageManager().getInstalledPackages( PackageManager.GET_PROVIDERS ))
        {
            // Packages that declare no providers have a null array here.
            if (pkg.providers == null)
                continue;
            for (ProviderInfo provider : pkg.providers)
            {
                if (!SharedProvider.class.getName().equals( provider.name ))
                    continue;
                // Example: if another app is scanned first, r is [other]; this app's authority
                // then goes in at index 0, giving [own, other].
                if (_context.getPackageName().equals( pkg.packageName ))
                    r.add( 0, provider.authority );
                else
                    r.add( provider.authority );
            }
        }
        return r;
    }
}
