/*
 * Before any method that has a parameter annotated with MyValidate runs, finds those parameters by
 * position and passes each argument, with its annotation's groups, to the injected service's
 * validateForce. A null argument is skipped only when its annotation sets skipNull.
 */
package gr.belbefen.tools.validation;

import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MyValidateAspect {
    @Autowired
    private BaseValidationService validationService;

    @Before("execution(* *(.., @MyValidate (*), ..))")
    public void validate(JoinPoint joinPoint) {
        if (joinPoint.getArgs() == null) return;
        List<ValidatingParameter> params = this.extractValidatingParameters(joinPoint);
        for (ValidatingParameter param : params) {
            // Null values still reach validateForce unless skipNull is true.
            if (!(param.value == null && (param.annotation.skipNull()))){
                this.validationService.validateForce(param.value, param.annotation.groups());
            }
        }
    }

    private static class ValidatingParameter {
        public int index;
        public MyValidate annotation;
        public Object value;

        public ValidatingParameter(int index, MyValidate annotation, Object value) {
            this.index = index;
            this.annotation = annotation;
            this.value = value;
        }
    }

    private List<ValidatingParameter> extractValidatingParameters(JoinPoint joinPoint) {
        List<ValidatingParameter> params = new ArrayList<>();

        // Annotations are read from the reflected method of the signature and argument i is paired
        // with parameter i; this relies on MyValidate's runtime retention.
        Parameter[] parameters =
                ((MethodSignature) joinPoint.getSignature()).getMethod().getParameters();

        for (int i = 0; i < parameters.length; i++) {
            MyValidate annotation = parameters[i].getAnnotation(MyValidate.class);
            if (annotation != null) {
                // Guards the pairing when the reflected method lists more parameters than the join
                // point supplies arguments.
                if (i >= joinPoint.getArgs().length)
                    throw new IllegalStateException("parameter " + parameters[i].getName() + " has signature index " + i + " while args are only " + parameters.length + " in length");
                params.add(new ValidatingParameter(i, annotation, joinPoint.getArgs()[i]));
            }
        }

        return params;
    }
}
