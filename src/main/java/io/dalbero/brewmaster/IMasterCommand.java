/*
 * Declares no methods, so implementing it only tags a type.
 */
package io.dalbero.brewmaster;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IMasterCommand {}
