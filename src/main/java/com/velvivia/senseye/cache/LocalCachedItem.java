package com.velvivia.senseye.cache;

/**
 * Interfaz para Objetos que vayan a almacenarse en cache local
 * 
 */
public interface LocalCachedItem {

	/**
	 * Devuelve a timestamp con la fecha de creación del elemento
	 */
	public long getCreated();

	/**
	 * Devuelve la duración de cache del elemento
	 */
	public long getDuration();

}
