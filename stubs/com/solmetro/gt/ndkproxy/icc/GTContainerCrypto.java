// Stands in for the container SDK's internal crypto of one container.
package com.solmetro.gt.ndkproxy.icc;

public class GTContainerCrypto {
}
