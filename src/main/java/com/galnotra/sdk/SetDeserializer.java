/*
 * Converts a JsonArrayWrapper into a HashSet, converting each element through JsonUtil to the
 * set's declared element type, or to Object when the type has no generic argument; any other value
 * yields null. Elements that convert to equal values collapse into one entry.
 */
package com.galnotra.sdk;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class SetDeserializer implements TypeConverter {
	
	@Override
	public final Object convert( Object value, Type type ) {
		Set<Object> rst = null;

		// The class must match exactly, so subclasses are not converted, and value must be
		// non-null because getClass is called on it.
		if(value.getClass().equals(JsonArrayWrapper.class)) {
			JsonArrayWrapper jsonArrayWrapper = (JsonArrayWrapper) value;
			Collection<Object> col = new HashSet<Object>();
			
			// try extract the generic type
			Type u = Object.class;
			
			if( type instanceof ParameterizedType ) {
				ParameterizedType pType = (ParameterizedType) type;
				u = pType.getActualTypeArguments()[0];
			}

			for (int i = 0; i < jsonArrayWrapper.length(); i++) {
				col.add(JsonUtil.convert(jsonArrayWrapper.get(i), u));
			}
			rst = (HashSet<Object>) col;
		}
		
		return rst;
    }

	@Override
	public final boolean supports( Class<?> c ) {
		return Set.class.isAssignableFrom( c );
	}
}
