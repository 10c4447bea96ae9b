package io.taltavo.cdk.services.ecs

import software.amazon.awscdk.Duration
import software.amazon.awscdk.Stack
import software.amazon.awscdk.services.ecs.{ContainerImage, EnvironmentFile, LogDriver, Secret}

import scala.collection.JavaConverters._

/**
 * Scala-facing factory for the CDK ECS container definition. Every property except the construct
 * id and the task definition is an Option, so callers name only what they set and rely on defaults
 * for the rest. The implicit Stack is the construct scope, so internalResourceId must be unique
 * among that stack's direct children, or construction fails. Lists and maps use wildcard element
 * types, so a List[PortMapping subtype] or a Map[String, Secret subtype] can be passed without
 * widening first.
 */
object ContainerDefinition {

  /**
    * @param internalResourceId The construct id of the container definition within the stack.
    * @param taskDefinition The task definition that this container will be part of.
    * @param containerName The name of this container. Container names must be between 1 and 255 characters long and can
    * contain letters (uppercase and lowercase), numbers, hyphens, and underscores.
    * @param essential Specifies whether this container will be marked essential. If a container is marked as essential
    * and it fails for any reason, all other containers that are part of the task are stopped. Tasks must contain at
    * least one essential container. Default: true
    * @param logging The log configuration specification for the container.
    * @param memoryLimitMiB The amount (in MiB) of memory to present to the container. If your container attempts to
    * exceed the allocated memory, the container is terminated. At least one of memoryLimitMiB and
    * memoryReservationMiB is required for non-Fargate task definitions.
    * @param memoryReservationMiB The soft limit (in MiB) of memory to reserve for the container. When system memory is
    * under contention, Docker attempts to keep the container memory to this soft limit. At least one of
    * memoryLimitMiB and memoryReservationMiB is required for non-Fargate task definitions.
    * @param cpu The minimum number of CPU units to reserve for the container.
    * @param gpuCount The number of GPUs assigned to the container.
    * @param image The image used to start a container.
    * @param privileged Specifies whether the container is marked as privileged. When this parameter is true, the
    *                   container is given elevated privileges on the host container instance (similar to the root user).
    *                   Default: false
    * @param user The user name to use inside the container.
    * @param disableNetworking Specifies whether the container will be allowed to access the network. Default: false
    * @param environment The environment variables to pass to the container.
    * @param environmentFiles  The environment files to pass to the container.
    * @param extraHosts A map of hostnames and IP addresses to associate with the container.
    * @param healthCheck A custom health check command.
    * @param hostname The hostname to use for your container.
    * @param linuxParameters Linux-specific modifications that are applied to the container.
    * @param command The command that is passed to the container. If you provide a shell command as a single string, you
    * have to quote command-line arguments.
    * @param dnsServers A list of DNS servers for the container to use.
    * @param dnsSearchDomains A list of DNS search domains.
    * @param dockerLabels A key/value map of labels for the container.
    * @param dockerSecurityOptions A list of string to use for custom security options.
    * @param entryPoint The ENTRYPOINT value to pass to the container.
    * @param portMappings The port mappings for the container. Port mappings allow containers to access ports on the host
    * container instance to send or receive traffic.
    * @param readonlyRootFilesystem Whether the container is given read-only access to its root filesystem. Default: false
    * @param secrets The secret environment variables to pass to the container.
    * @param startTimeout Time duration to wait before giving up on resolving dependencies for a container.
    * @param stopTimeout Time duration to wait before the container is forcefully killed if it doesn't exit
    * normally on its own.
    * @param systemControls An array of sysctl settings to set in the container.
    * @param workingDirectory The working directory in which to run commands inside the container.
    * @param inferenceAcceleratorResources The inference accelerators assigned to the container.
    */
  def apply(
    internalResourceId: String,
    taskDefinition: software.amazon.awscdk.services.ecs.TaskDefinition,
    dockerSecurityOptions: Option[List[String]] = None,
    healthCheck: Option[software.amazon.awscdk.services.ecs.HealthCheck] = None,
    containerName: Option[String] = None,
    memoryLimitMiB: Option[Number] = None,
    logging: Option[LogDriver] = None,
    stopTimeout: Option[Duration] = None,
    hostname: Option[String] = None,
    secrets: Option[Map[String, _ <: Secret]] = None,
    entryPoint: Option[List[String]] = None,
    portMappings: Option[List[_ <: software.amazon.awscdk.services.ecs.PortMapping]] = None,
    essential: Option[Boolean] = None,
    readonlyRootFilesystem: Option[Boolean] = None,
    image: Option[ContainerImage] = None,
    gpuCount: Option[Number] = None,
    dnsSearchDomains: Option[List[String]] = None,
    systemControls: Option[List[_ <: software.amazon.awscdk.services.ecs.SystemControl]] = None,
    command: Option[List[String]] = None,
    environmentFiles: Option[List[_ <: EnvironmentFile]] = None,
    linuxParameters: Option[software.amazon.awscdk.services.ecs.LinuxParameters] = None,
    inferenceAcceleratorResources: Option[List[String]] = None,
    cpu: Option[Number] = None,
    environment: Option[Map[String, String]] = None,
    workingDirectory: Option[String] = None,
    extraHosts: Option[Map[String, String]] = None,
    memoryReservationMiB: Option[Number] = None,
    dockerLabels: Option[Map[String, String]] = None,
    privileged: Option[Boolean] = None,
    startTimeout: Option[Duration] = None,
    user: Option[String] = None,
    disableNetworking: Option[Boolean] = None,
    dnsServers: Option[List[String]] = None
  )(implicit stackCtx: Stack): software.amazon.awscdk.services.ecs.ContainerDefinition =
    // None becomes null through orNull, which the generated builder reads as "not given". Scala
    // collections are wrapped with asJava into java.util views rather than copied, so a
    // Some(List()) still sends an empty list, not an unset value. The Number-typed limits (memory,
    // cpu, gpuCount) are java.lang.Number, which is why orNull works on them directly. The three
    // flags privileged, disableNetworking and readonlyRootFilesystem differ: None is turned into an
    // explicit false, the builder's own default for them, so None and Some(false) give the same
    // result. essential goes through orNull, so None keeps the builder's default of true. Boolean.box
    // is needed because the flag setters take java.lang.Boolean. taskDefinition is the only
    // property always passed as given. Setter order has no effect on the result; build() is the
    // single point where the construct is created and attached to the stack.
    software.amazon.awscdk.services.ecs.ContainerDefinition.Builder
      .create(stackCtx, internalResourceId)
      .taskDefinition(taskDefinition)
      .containerName(containerName.orNull)
      .essential(essential.map(Boolean.box(_)).orNull)
      .logging(logging.orNull)
      .memoryLimitMiB(memoryLimitMiB.orNull)
      .memoryReservationMiB(memoryReservationMiB.orNull)
      .cpu(cpu.orNull)
      .gpuCount(gpuCount.orNull)
      .image(image.orNull)
      .privileged(privileged.map(Boolean.box(_)).getOrElse(false))
      .user(user.orNull)
      .disableNetworking(disableNetworking.map(Boolean.box(_)).getOrElse(false))
      .environment(environment.map(_.asJava).orNull)
      .environmentFiles(environmentFiles.map(_.asJava).orNull)
      .extraHosts(extraHosts.map(_.asJava).orNull)
      .healthCheck(healthCheck.orNull)
      .hostname(hostname.orNull)
      .linuxParameters(linuxParameters.orNull)
      .command(command.map(_.asJava).orNull)
      .dnsServers(dnsServers.map(_.asJava).orNull)
      .dnsSearchDomains(dnsSearchDomains.map(_.asJava).orNull)
      .dockerLabels(dockerLabels.map(_.asJava).orNull)
      .dockerSecurityOptions(dockerSecurityOptions.map(_.asJava).orNull)
      .entryPoint(entryPoint.map(_.asJava).orNull)
      .portMappings(portMappings.map(_.asJava).orNull)
      .readonlyRootFilesystem(readonlyRootFilesystem.map(Boolean.box(_)).getOrElse(false))
      .secrets(secrets.map(_.asJava).orNull)
      .startTimeout(startTimeout.orNull)
      .stopTimeout(stopTimeout.orNull)
      .systemControls(systemControls.map(_.asJava).orNull)
      .workingDirectory(workingDirectory.orNull)
      .inferenceAcceleratorResources(inferenceAcceleratorResources.map(_.asJava).orNull)
      .build()
}
