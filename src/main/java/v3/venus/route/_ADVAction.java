package v3.venus.route;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 현재 엑션이 Advertized Bus Event Scanner 에 등록이 될 수 있음을 표현해 준다. 해당 클래스를 추가한다고 ADV Event Scanner에
 * 의해서 메타 클래스가 생성되지는 않는다.
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface _ADVAction {

}
