#include "x.h"
#include <y.h>

int main(void) {
	return x() + y();
}
